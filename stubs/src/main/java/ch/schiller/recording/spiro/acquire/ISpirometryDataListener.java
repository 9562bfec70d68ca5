package ch.schiller.recording.spiro.acquire;

// Stand-in for the missing library type ch.schiller.recording.spiro.acquire.ISpirometryDataListener, written from its callers.
public interface ISpirometryDataListener {
}

package ch.schiller.recording.ui.acquire;

// Stand-in for the missing library type ch.schiller.recording.ui.acquire.IRecorderHeader, written from its callers.
public interface IRecorderHeader {
}

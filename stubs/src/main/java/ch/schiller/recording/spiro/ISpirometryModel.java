package ch.schiller.recording.spiro;

// Stand-in for the missing library type ch.schiller.recording.spiro.ISpirometryModel, written from its callers.
public interface ISpirometryModel {
}

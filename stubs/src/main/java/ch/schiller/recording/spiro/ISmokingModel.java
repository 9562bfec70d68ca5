package ch.schiller.recording.spiro;

// Stand-in for the missing library type ch.schiller.recording.spiro.ISmokingModel, written from its callers.
public interface ISmokingModel {
}

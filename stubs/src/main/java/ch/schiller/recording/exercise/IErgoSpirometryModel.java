package ch.schiller.recording.exercise;

// Stand-in for the missing library type ch.schiller.recording.exercise.IErgoSpirometryModel, written from its callers.
public interface IErgoSpirometryModel {
}

package ch.schiller.recording.exercise;

// Stand-in for the missing library type ch.schiller.recording.exercise.IExerciseEcgModel, written from its callers.
public interface IExerciseEcgModel {
}

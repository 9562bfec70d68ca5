package ch.schiller.recording.exercise;

// Stand-in for the missing library type ch.schiller.recording.exercise.ExerciseStepModel, written from its callers.
public class ExerciseStepModel {
}

package ch.schiller.recording.exercise.analyze.steptable;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow, written from its callers.
public interface ExerciseStepTableRow {
}

package ch.schiller.recording.exercise.analyze.steptable;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTable, written from its callers.
public class ExerciseStepTable {
}

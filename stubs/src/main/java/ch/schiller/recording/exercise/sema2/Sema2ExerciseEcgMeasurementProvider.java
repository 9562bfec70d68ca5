package ch.schiller.recording.exercise.sema2;

// Stand-in for the missing library type ch.schiller.recording.exercise.sema2.Sema2ExerciseEcgMeasurementProvider, written from its callers.
public class Sema2ExerciseEcgMeasurementProvider {
}

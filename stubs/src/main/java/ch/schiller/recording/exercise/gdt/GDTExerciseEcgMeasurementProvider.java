package ch.schiller.recording.exercise.gdt;

// Stand-in for the missing library type ch.schiller.recording.exercise.gdt.GDTExerciseEcgMeasurementProvider, written from its callers.
public class GDTExerciseEcgMeasurementProvider {
}

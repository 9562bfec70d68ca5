package ch.schiller.recording.exercise.report;

// Stand-in for the missing library type ch.schiller.recording.exercise.report.EExerciseStageReport, written from its callers.
public enum EExerciseStageReport {
}

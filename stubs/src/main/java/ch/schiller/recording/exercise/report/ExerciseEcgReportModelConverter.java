package ch.schiller.recording.exercise.report;

// Stand-in for the missing library type ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter, written from its callers.
public class ExerciseEcgReportModelConverter {
}

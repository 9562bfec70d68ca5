package ch.schiller.recording.exercise.report;

// Stand-in for the missing library type ch.schiller.recording.exercise.report.ExerciseEcgReportModel, written from its callers.
public class ExerciseEcgReportModel {
}

package ch.schiller.recording.exercise.report;

// Stand-in for the missing library type ch.schiller.recording.exercise.report.IExerciseEcgReportModel, written from its callers.
public interface IExerciseEcgReportModel {
}

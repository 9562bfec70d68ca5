package ch.schiller.recording.spiro.report;

// Stand-in for the missing library type ch.schiller.recording.spiro.report.ISpiroReportModel, written from its callers.
public interface ISpiroReportModel {
}

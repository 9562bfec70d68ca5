package ch.schiller.recording.spiro.report;

// Stand-in for the missing library type ch.schiller.recording.spiro.report.SpiroReportModel, written from its callers.
public class SpiroReportModel {
}

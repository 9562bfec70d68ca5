package ch.schiller.recording.rescue.report;

// Stand-in for the missing library type ch.schiller.recording.rescue.report.RescueReportModel, written from its callers.
public class RescueReportModel {
}

package ch.schiller.recording.recg.report;

// Stand-in for the missing library type ch.schiller.recording.recg.report.RestingEcgReportModel, written from its callers.
public class RestingEcgReportModel {
}

package ch.schiller.recording.recg.report;

// Stand-in for the missing library type ch.schiller.recording.recg.report.IRestingEcgReportModel, written from its callers.
public interface IRestingEcgReportModel {
}

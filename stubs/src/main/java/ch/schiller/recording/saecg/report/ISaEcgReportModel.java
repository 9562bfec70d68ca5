package ch.schiller.recording.saecg.report;

// Stand-in for the missing library type ch.schiller.recording.saecg.report.ISaEcgReportModel, written from its callers.
public interface ISaEcgReportModel {
}

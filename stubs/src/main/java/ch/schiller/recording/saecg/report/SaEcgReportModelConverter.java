package ch.schiller.recording.saecg.report;

// Stand-in for the missing library type ch.schiller.recording.saecg.report.SaEcgReportModelConverter, written from its callers.
public class SaEcgReportModelConverter {
}

package ch.schiller.recording.rescue.report;

// Stand-in for the missing library type ch.schiller.recording.rescue.report.RescueReportModelConverter, written from its callers.
public class RescueReportModelConverter {
}

package ch.schiller.recording.iectest.cse.export;

// Stand-in for the missing library type ch.schiller.recording.iectest.cse.export.CSETestReportService, written from its callers.
public class CSETestReportService {
}

package ch.schiller.recording.iectest.cts.export;

// Stand-in for the missing library type ch.schiller.recording.iectest.cts.export.CTSTestReportService, written from its callers.
public class CTSTestReportService {
}

package ch.schiller.recording.iectest.cts.export;

// Stand-in for the missing library type ch.schiller.recording.iectest.cts.export.CTSTestSEMA3ExportService, written from its callers.
public class CTSTestSEMA3ExportService {
}

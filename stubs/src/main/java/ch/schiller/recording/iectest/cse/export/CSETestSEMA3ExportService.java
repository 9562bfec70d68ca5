package ch.schiller.recording.iectest.cse.export;

// Stand-in for the missing library type ch.schiller.recording.iectest.cse.export.CSETestSEMA3ExportService, written from its callers.
public class CSETestSEMA3ExportService {
}

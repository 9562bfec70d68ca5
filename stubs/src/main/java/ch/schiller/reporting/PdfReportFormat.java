package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.PdfReportFormat, written from its callers.
public class PdfReportFormat {
}

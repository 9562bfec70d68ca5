package ch.schiller.reporting.data;

// Stand-in for the missing library type ch.schiller.reporting.data.ReportData, written from its callers.
public class ReportData {
}

package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.ReportBuilder, written from its callers.
public class ReportBuilder {
}

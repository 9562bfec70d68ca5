package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.ReportConfig, written from its callers.
public class ReportConfig {
}

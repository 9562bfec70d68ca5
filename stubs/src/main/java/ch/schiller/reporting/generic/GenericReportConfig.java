package ch.schiller.reporting.generic;

// Stand-in for the missing library type ch.schiller.reporting.generic.GenericReportConfig, written from its callers.
public class GenericReportConfig {
}

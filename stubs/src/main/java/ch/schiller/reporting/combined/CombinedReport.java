package ch.schiller.reporting.combined;

// Stand-in for the missing library type ch.schiller.reporting.combined.CombinedReport, written from its callers.
public class CombinedReport {
}

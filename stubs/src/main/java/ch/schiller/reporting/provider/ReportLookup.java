package ch.schiller.reporting.provider;

// Stand-in for the missing library type ch.schiller.reporting.provider.ReportLookup, written from its callers.
public class ReportLookup {
}

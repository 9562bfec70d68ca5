package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.EPdfConformance, written from its callers.
public enum EPdfConformance {
}

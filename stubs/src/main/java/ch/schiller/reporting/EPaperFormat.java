package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.EPaperFormat, written from its callers.
public enum EPaperFormat {
}

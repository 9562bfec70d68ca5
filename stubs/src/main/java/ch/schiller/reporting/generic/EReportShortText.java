package ch.schiller.reporting.generic;

// Stand-in for the missing library type ch.schiller.reporting.generic.EReportShortText, written from its callers.
public enum EReportShortText {
}

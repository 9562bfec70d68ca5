package ch.schiller.reporting.generic;

// Stand-in for the missing library type ch.schiller.reporting.generic.EReportLongText, written from its callers.
public enum EReportLongText {
}

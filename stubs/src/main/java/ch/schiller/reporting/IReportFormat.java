package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.IReportFormat, written from its callers.
public interface IReportFormat {
}

package ch.schiller.reporting;

// Stand-in for the missing library type ch.schiller.reporting.IReportDataModel, written from its callers.
public interface IReportDataModel {
}

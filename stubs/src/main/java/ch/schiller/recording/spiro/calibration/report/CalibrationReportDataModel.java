package ch.schiller.recording.spiro.calibration.report;

// Stand-in for the missing library type ch.schiller.recording.spiro.calibration.report.CalibrationReportDataModel, written from its callers.
public class CalibrationReportDataModel {
}

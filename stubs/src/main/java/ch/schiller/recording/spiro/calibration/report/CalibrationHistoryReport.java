package ch.schiller.recording.spiro.calibration.report;

// Stand-in for the missing library type ch.schiller.recording.spiro.calibration.report.CalibrationHistoryReport, written from its callers.
public class CalibrationHistoryReport<T> {
}

package ch.schiller.recording.spiro.calibration;

// Stand-in for the missing library type ch.schiller.recording.spiro.calibration.CalibrationHistoryElement, written from its callers.
public interface CalibrationHistoryElement {
}

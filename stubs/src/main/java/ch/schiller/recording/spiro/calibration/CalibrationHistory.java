package ch.schiller.recording.spiro.calibration;

// Stand-in for the missing library type ch.schiller.recording.spiro.calibration.CalibrationHistory, written from its callers.
public class CalibrationHistory {
}

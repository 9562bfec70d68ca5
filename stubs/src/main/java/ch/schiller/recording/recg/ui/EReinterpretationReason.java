package ch.schiller.recording.recg.ui;

// Replacement for the missing library type ch.schiller.recording.recg.ui.EReinterpretationReason, written from its
// callers: why a new interpretation of a resting ECG is recommended.
public enum EReinterpretationReason
{
    MeasurementsChanged,
    AverageBeatsChanged
}

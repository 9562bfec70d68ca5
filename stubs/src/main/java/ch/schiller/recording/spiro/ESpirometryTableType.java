package ch.schiller.recording.spiro;

// Replacement for the missing library type ch.schiller.recording.spiro.ESpirometryTableType, written from its callers.
// The spirometry value tables: one per test, and the measurement overview.
public enum ESpirometryTableType
{
    FVC,
    SVC,
    MVV,
    Measurement
}

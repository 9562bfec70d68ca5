package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.EMaxLoadType, written from its callers:
// how the maximal load of a test is taken: the load of the last full work stage, or the load reached after a set time.
public enum EMaxLoadType
{
    MaxStepLoad, Time
}

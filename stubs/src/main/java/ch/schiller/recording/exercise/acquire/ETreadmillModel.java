package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ETreadmillModel, written from its
// callers: the treadmill models that can be configured.
public enum ETreadmillModel
{
    MTM1500_Trackmaster, MTM1400_Trackmaster, Intertrack8100, Trackmaster428, Unsupported
}

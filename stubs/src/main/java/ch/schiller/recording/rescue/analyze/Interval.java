package ch.schiller.recording.rescue.analyze;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.Interval, written from its callers:
// a time span of a rescue recording in milliseconds from the recording start.
public interface Interval
{
    int getStartTime();

    int getEndTime();

    default int getDuration()
    {
        return getEndTime() - getStartTime();
    }
}

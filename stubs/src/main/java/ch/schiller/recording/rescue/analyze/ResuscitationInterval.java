package ch.schiller.recording.rescue.analyze;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.ResuscitationInterval, written from
// its callers: a span in which resuscitation (CPR) was given.
public class ResuscitationInterval implements Interval
{
    private final int startTime;
    private final int endTime;

    public ResuscitationInterval(int startTime, int endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int getStartTime()
    {
        return startTime;
    }

    @Override
    public int getEndTime()
    {
        return endTime;
    }
}

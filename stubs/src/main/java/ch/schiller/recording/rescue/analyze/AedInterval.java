package ch.schiller.recording.rescue.analyze;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.AedInterval, written from its
// callers: a span in which the defibrillator analysed the rhythm or had its electrodes disconnected.
public class AedInterval implements Interval
{
    private final int startTime;
    private final int endTime;

    public AedInterval(int startTime, int endTime)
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

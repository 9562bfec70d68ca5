package ch.schiller.recording.rescue.analyze;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.CCInterval, written from its
// callers: a span of chest compressions with its rate (per minute) and depth (mm), rated against the limits:
// adequate when rate and depth are within, inaccurate when one of them is out, bad when both are out.
public class CCInterval implements Interval
{
    private final int startTime;
    private final int endTime;
    private final int rate;
    private final int depth;
    private final int rateLevel;
    private final int depthLevel;

    public CCInterval(int startTime, int endTime, int rate, int depth, int minRate, int maxRate, int minDepth, int maxDepth)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.rate = rate;
        this.depth = depth;
        this.rateLevel = rate < minRate ? -1 : rate > maxRate ? 1 : 0;
        this.depthLevel = depth < minDepth ? -1 : depth > maxDepth ? 1 : 0;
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

    public int getRate()
    {
        return rate;
    }

    public int getDepth()
    {
        return depth;
    }

    /** -1 below the rate limits, 0 within, 1 above. */
    public int getRateLevel()
    {
        return rateLevel;
    }

    /** -1 below the depth limits, 0 within, 1 above. */
    public int getDepthLevel()
    {
        return depthLevel;
    }

    public boolean isAdequateCC()
    {
        return rateLevel == 0 && depthLevel == 0;
    }

    public boolean isInaccurateCC()
    {
        return (rateLevel == 0) != (depthLevel == 0);
    }

    public boolean isBadCC()
    {
        return rateLevel != 0 && depthLevel != 0;
    }
}

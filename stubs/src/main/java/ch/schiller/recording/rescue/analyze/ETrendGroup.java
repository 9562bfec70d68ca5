package ch.schiller.recording.rescue.analyze;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.ETrendGroup, written from its
// callers: the value ranges of the vital sign trend charts, their tick unit and which bound may widen to show all
// values.
public enum ETrendGroup
{
    _0_200(0, 200, 50, false, true),
    _85_100(85, 100, 5, true, false),
    _0_15(0, 15, 5, false, true),
    _0_30(0, 30, 10, false, true),
    _32_42(32, 42, 2, true, true),
    _0_100(0, 100, 20, false, false);

    private final int lowerBound;
    private final int upperBound;
    private final int tickUnit;
    private final boolean adjustLowerBound;
    private final boolean adjustUpperBound;

    ETrendGroup(int lowerBound, int upperBound, int tickUnit, boolean adjustLowerBound, boolean adjustUpperBound)
    {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.tickUnit = tickUnit;
        this.adjustLowerBound = adjustLowerBound;
        this.adjustUpperBound = adjustUpperBound;
    }

    public int getLowerBound()
    {
        return lowerBound;
    }

    public int getUpperBound()
    {
        return upperBound;
    }

    public int getTickUnit()
    {
        return tickUnit;
    }

    public boolean isAdjustLowerBound()
    {
        return adjustLowerBound;
    }

    public boolean isAdjustUpperBound()
    {
        return adjustUpperBound;
    }
}

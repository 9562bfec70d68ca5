package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.EMarker, written from its
// callers: per-sample markers (pacemaker trigger, wave boundaries, simulation flag) kept as one
// bit each in a sample's flags.
public enum EMarker
{
    PM_TRIGGER,
    QRS_TRIGGER,
    P_ONSET,
    P_OFFSET,
    QRS_ONSET,
    QRS_OFFSET,
    T_OFFSET,
    SIMULATION,
    LEAD_OFF;

    public int getMask()
    {
        return 1 << ordinal();
    }

    public boolean isSetIn(final int flags)
    {
        return (flags & getMask()) != 0;
    }
}

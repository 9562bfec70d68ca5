package ch.schiller.ecg.data.sample.meta;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.meta.EPowerlineFilter, written
// from its callers: the mains notch filter applied to the ECG.
public enum EPowerlineFilter
{
    OFF(0),
    _50HZ_NOTCH(50),
    _60HZ_NOTCH(60);

    private final int frequency;

    EPowerlineFilter(final int frequency)
    {
        this.frequency = frequency;
    }

    /** The notch frequency in Hz, 0 when off. */
    public int getFrequency()
    {
        return frequency;
    }
}

package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.EResolution, written from its
// callers: the decimal power in which an integer value is stored (e.g. MILLI: 1 means 0.001).
public enum EResolution
{
    NONE(0),
    DECI(-1),
    CENTI(-2),
    MILLI(-3),
    MICRO(-6),
    NANO(-9);

    private final int exponent;

    EResolution(final int exponent)
    {
        this.exponent = exponent;
    }

    public int getExponent()
    {
        return exponent;
    }

    /** Converts a value stored in this resolution into the target resolution. */
    public double convertToResolution(final EResolution target, final double value)
    {
        return value * Math.pow(10, exponent - target.exponent);
    }
}

package ch.schiller.ecg.data.sample.meta;

import ch.schiller.ecg.data.EResolution;

import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.meta.Resolution, written from
// its callers: the value of one stored unit, factor * 10^exponent of the base unit.
public final class Resolution implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    public static final Resolution ONE = new Resolution(1, EResolution.NONE);
    public static final Resolution ONE_MILLI = new Resolution(1, EResolution.MILLI);
    public static final Resolution ONE_MICRO = new Resolution(1, EResolution.MICRO);

    private final int factor;
    private final EResolution resolution;

    private Resolution(final int factor, final EResolution resolution)
    {
        this.factor = factor;
        this.resolution = Objects.requireNonNull(resolution);
    }

    public static Resolution create(final int factor, final EResolution resolution)
    {
        return new Resolution(factor, resolution);
    }

    public int getFactor()
    {
        return factor;
    }

    public EResolution getResolution()
    {
        return resolution;
    }

    /** The value of one stored unit in base units. */
    public double getValue()
    {
        return factor * Math.pow(10, resolution.getExponent());
    }

    public double convertDoubleToResolution(final double value, final Resolution target)
    {
        return value * getValue() / target.getValue();
    }

    public int convertIntToResolution(final int value, final Resolution target)
    {
        return (int) Math.round(convertDoubleToResolution(value, target));
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof Resolution && ((Resolution) o).factor == factor && ((Resolution) o).resolution == resolution;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(factor, resolution);
    }

    @Override
    public String toString()
    {
        return factor + "*" + resolution;
    }
}

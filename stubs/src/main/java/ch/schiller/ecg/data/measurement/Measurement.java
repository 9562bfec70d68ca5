package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;

import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.Measurement, written from
// its callers: one measured value of a signal, stored as an integer in a resolution.
public final class Measurement implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private final ISignal signal;
    private final EResolution factor;
    private final int value;

    public Measurement(final ISignal signal, final EResolution factor, final int value)
    {
        this.signal = Objects.requireNonNull(signal);
        this.factor = Objects.requireNonNull(factor);
        this.value = value;
    }

    public ISignal getSignal()
    {
        return signal;
    }

    /** The resolution the value is stored in. */
    public EResolution getFactor()
    {
        return factor;
    }

    public int getValue()
    {
        return value;
    }

    /** The value in the base unit of the signal. */
    public double getValueInBaseUnit()
    {
        return factor.convertToResolution(EResolution.NONE, value);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (!(o instanceof Measurement))
        {
            return false;
        }
        final Measurement other = (Measurement) o;
        return signal == other.signal && factor == other.factor && value == other.value;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(signal, factor, value);
    }

    @Override
    public String toString()
    {
        return signal.name() + "=" + value + "*" + factor;
    }
}

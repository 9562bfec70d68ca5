package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Iterator;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.ImmutableMeasurementSet,
// written from its callers: a read-only wrapper of a measurement set.
public final class ImmutableMeasurementSet implements IImmutableMeasurementSet, java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private final IMeasurementSet set;

    private ImmutableMeasurementSet(final IMeasurementSet set)
    {
        this.set = set;
    }

    /** Wraps the given set without copying it; the caller must not change it afterwards. */
    public static ImmutableMeasurementSet createWithoutClone(final IMutableMeasurementSet set)
    {
        return new ImmutableMeasurementSet(set);
    }

    @Override
    public Measurement get(final ISignal signal)
    {
        return set.get(signal);
    }

    @Override
    public int size()
    {
        return set.size();
    }

    @Override
    public Iterator<Measurement> iterator()
    {
        return set.iterator();
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof ImmutableMeasurementSet && set.equals(((ImmutableMeasurementSet) o).set);
    }

    @Override
    public int hashCode()
    {
        return set.hashCode();
    }
}

package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.IMeasurementSet, written
// from its callers: measurements, at most one per signal.
public interface IMeasurementSet extends Iterable<Measurement>
{
    /** The measurement of the signal, or null. */
    Measurement get(ISignal signal);

    int size();

    default boolean containsMeasurementFor(final ISignal signal)
    {
        return get(signal) != null;
    }

    default boolean isEmpty()
    {
        return size() == 0;
    }
}

package ch.schiller.ecg.data.measurement;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.IImmutableMeasurementSet,
// written from its callers: a measurement set that no longer changes.
public interface IImmutableMeasurementSet extends IMeasurementSet
{
    /** A changeable copy. */
    default IMutableMeasurementSet cloneWritable()
    {
        final IMutableMeasurementSet copy = IMutableMeasurementSet.create();
        for (final Measurement measurement : this)
        {
            copy.put(measurement);
        }
        return copy;
    }
}

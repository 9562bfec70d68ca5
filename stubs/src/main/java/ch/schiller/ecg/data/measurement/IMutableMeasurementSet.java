package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.IMutableMeasurementSet,
// written from its callers: a changeable measurement set.
public interface IMutableMeasurementSet extends IMeasurementSet
{
    /** Adds the measurement, replacing one of the same signal. */
    void put(Measurement measurement);

    Measurement remove(ISignal signal);

    /** A read-only copy. */
    default IImmutableMeasurementSet cloneReadOnly()
    {
        final IMutableMeasurementSet copy = create();
        for (final Measurement measurement : this)
        {
            copy.put(measurement);
        }
        return ImmutableMeasurementSet.createWithoutClone(copy);
    }

    static IMutableMeasurementSet create()
    {
        return new MapSet();
    }

    /** Keeps the measurements in insertion order. */
    final class MapSet implements IMutableMeasurementSet, java.io.Serializable
    {
        private static final long serialVersionUID = 1L;
        private final Map<ISignal, Measurement> map = new LinkedHashMap<>();

        @Override
        public void put(final Measurement measurement)
        {
            map.put(measurement.getSignal(), measurement);
        }

        @Override
        public Measurement remove(final ISignal signal)
        {
            return map.remove(signal);
        }

        @Override
        public Measurement get(final ISignal signal)
        {
            return map.get(signal);
        }

        @Override
        public int size()
        {
            return map.size();
        }

        @Override
        public Iterator<Measurement> iterator()
        {
            return Collections.unmodifiableCollection(map.values()).iterator();
        }

        @Override
        public boolean equals(final Object o)
        {
            return o instanceof MapSet && map.equals(((MapSet) o).map);
        }

        @Override
        public int hashCode()
        {
            return map.hashCode();
        }
    }
}

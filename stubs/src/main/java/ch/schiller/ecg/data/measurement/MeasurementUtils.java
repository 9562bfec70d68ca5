package ch.schiller.ecg.data.measurement;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.MeasurementUtils, written
// from its callers.
public final class MeasurementUtils
{
    /** The shared empty set, also used as "no measurements". */
    public static final IImmutableMeasurementSet EMPTY_SET = IMutableMeasurementSet.create().cloneReadOnly();

    private MeasurementUtils()
    {
    }

    /**
     * Merges the sets found at the same index of each list into one set; the result is as long as
     * the longest list. A later list overrides an earlier one for the same signal.
     */
    public static List<IImmutableMeasurementSet> mergeListsAtSameIndex(final List<? extends List<? extends IMeasurementSet>> lists)
    {
        int size = 0;
        for (final List<? extends IMeasurementSet> list : lists)
        {
            size = Math.max(size, list.size());
        }
        final List<IImmutableMeasurementSet> merged = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            final IMutableMeasurementSet set = IMutableMeasurementSet.create();
            for (final List<? extends IMeasurementSet> list : lists)
            {
                if (i < list.size() && list.get(i) != null)
                {
                    for (final Measurement measurement : list.get(i))
                    {
                        set.put(measurement);
                    }
                }
            }
            merged.add(ImmutableMeasurementSet.createWithoutClone(set));
        }
        return merged;
    }
}

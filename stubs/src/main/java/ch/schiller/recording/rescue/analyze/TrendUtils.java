package ch.schiller.recording.rescue.analyze;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.Resolution;

import java.util.List;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.TrendUtils, written from its callers:
// finds the samples of one signal among the trend lists and derives the end-tidal CO2.
public final class TrendUtils
{
    private TrendUtils()
    {
    }

    /** The samples of the signal from the first trend list holding it, or null. */
    public static ISampleList getSampleList(List<IImmutableSampleList2D> sampleLists, ISignal signal)
    {
        if (sampleLists == null)
        {
            return null;
        }
        for (final IImmutableSampleList2D sampleList : sampleLists)
        {
            if (sampleList != null && sampleList.containsSignal(signal))
            {
                return sampleList.getSampleList(signal);
            }
        }
        return null;
    }

    /**
     * The end-tidal CO2 partial pressure of a sample as share of the ambient pressure (percent) when
     * the pressure is known, otherwise the partial pressure itself.
     */
    public static Double getEtCO2Value(ISampleList co2, ISampleList pressure, int sampleIndex)
    {
        if (co2 == null || sampleIndex >= co2.getSampleCount() || !co2.isSampleValid(sampleIndex))
        {
            return null;
        }
        final double partialPressure = toOne(co2, sampleIndex);
        if (pressure != null && sampleIndex < pressure.getSampleCount() && pressure.isSampleValid(sampleIndex))
        {
            final double ambient = toOne(pressure, sampleIndex);
            if (ambient > 0)
            {
                return partialPressure / ambient * 100.0;
            }
        }
        return partialPressure;
    }

    private static double toOne(ISampleList list, int sampleIndex)
    {
        return list.getSignalMetaData().getResolution().convertDoubleToResolution(list.getValue(sampleIndex), Resolution.ONE);
    }
}

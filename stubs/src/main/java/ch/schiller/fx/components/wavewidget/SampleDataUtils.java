package ch.schiller.fx.components.wavewidget;

import java.util.List;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.SampleDataUtils, written from its callers:
// builds sample data for previews from a text of comma separated values.
public final class SampleDataUtils
{
    /** Length of the preview data; the given beat is repeated to fill it. */
    private static final int PREVIEW_MILLISECONDS = 10_000;

    private SampleDataUtils()
    {
    }

    /**
     * Sample data of the 12 standard leads at 500 Hz, each holding the given values (in µV), repeated to 10 seconds.
     */
    public static ISampleList2D createWaveDataBufferFromString(String values)
    {
        String[] parts = values.split(",");
        int[] beat = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            beat[i] = Integer.parseInt(parts[i].trim());
        }
        SamplingFrequency frequency = SamplingFrequency._500HZ;
        int count = Math.max(beat.length, (int) frequency.getSamplesForMilliseconds(PREVIEW_MILLISECONDS));
        List<ISignal> signals = ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD);
        int[][] samples = new int[signals.size()][count];
        for (int s = 0; s < signals.size(); s++)
        {
            for (int i = 0; i < count; i++)
            {
                samples[s][i] = beat[i % beat.length];
            }
        }
        return MutableSampleArray2D.createArray(new ISampleList2D.MetaData(frequency, signals, Resolution.ONE_MICRO), samples);
    }
}

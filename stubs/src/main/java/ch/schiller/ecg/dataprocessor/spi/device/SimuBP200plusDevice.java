package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;

import java.util.Arrays;
import java.util.Random;

// Device stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.SimuBP200plusDevice,
// written from its callers: a simulated blood pressure monitor. A measurement takes 20 s; its
// systolic and diastolic pressure (mmHg) appear in the one trend sample (1 Hz) at its end, all
// other samples are invalid.
public class SimuBP200plusDevice extends SimuDeviceFactory.AbstractSimuDevice implements INibpDevice
{
    static final int MEASUREMENT_SAMPLES = 20;
    private static final ISampleList2D.MetaData META_DATA = new ISampleList2D.MetaData(SamplingFrequency._1HZ,
            Arrays.asList(ENumericSignal.NIBP_SYS, ENumericSignal.NIBP_DIA), Resolution.ONE);

    private final Random random = new Random();
    private long measurementEnd = -1;
    private long sample;

    public SimuBP200plusDevice()
    {
        super(new DeviceIdentification("SimuBP200plus", "SimuBP200plus-0001", "BP-200 plus Simulator"), 250,
                new DataDeviceProfile.DataSourceMetaData("nibp", EDataType.TREND, SamplingFrequency._1HZ));
    }

    @Override
    public synchronized void startMeasurement()
    {
        measurementEnd = sample + MEASUREMENT_SAMPLES;
    }

    @Override
    public synchronized void abortMeasurement()
    {
        measurementEnd = -1;
    }

    @Override
    protected synchronized IImmutableSampleList2D generate(final DataDeviceProfile.DataSourceMetaData source, final long firstSample,
                                                           final int count)
    {
        final MutableSampleArray2D block = MutableSampleArray2D.createEmptyArray(META_DATA, count);
        for (int i = 0; i < count; i++)
        {
            sample++;
            if (sample == measurementEnd)
            {
                measurementEnd = -1;
                block.addSample(pressure(random, 0), 0);
            }
            else
            {
                block.addSample(new int[] {ISampleList.INVALID_VALUE, ISampleList.INVALID_VALUE}, 0);
            }
        }
        return block.cloneReadOnly();
    }

    /** A plausible systolic and diastolic pressure in mmHg at the given load in watts. */
    static int[] pressure(final Random random, final double watt)
    {
        final int systolic = (int) Math.round(120 + 0.25 * watt + 5 * random.nextGaussian());
        final int diastolic = (int) Math.round(80 + 0.02 * watt + 3 * random.nextGaussian());
        return new int[] {systolic, diastolic};
    }
}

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
import java.util.Map;
import java.util.Random;

// Device stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.SimuBikeDevice,
// written from its callers: a simulated bicycle ergometer. Its trend (1 Hz) holds the load in watts,
// which follows a new set point at 25 W/s, blood pressure at the end of a 20 s measurement (else
// invalid) and, when enabled, an SpO2 near 97 %.
public class SimuBikeDevice extends SimuDeviceFactory.AbstractSimuDevice implements IBikeDevice, INibpDevice, ISpo2Device
{
    private static final double DEFAULT_WEIGHT_KG = 75;
    private static final ISampleList2D.MetaData META_DATA = new ISampleList2D.MetaData(SamplingFrequency._1HZ,
            Arrays.asList(ENumericSignal.LOAD, ENumericSignal.NIBP_SYS, ENumericSignal.NIBP_DIA, ENumericSignal.SPO2_1),
            Resolution.ONE);

    private final Random random = new Random();
    private double targetWatt;
    private double watt;
    private boolean spo2;
    private long measurementEnd = -1;
    private long sample;

    public SimuBikeDevice()
    {
        super(new DeviceIdentification("SimuBike", "SimuBike-0001", "Ergometer Simulator"), 250,
                new DataDeviceProfile.DataSourceMetaData("ergo", EDataType.TREND, SamplingFrequency._1HZ));
    }

    @Override
    public synchronized void setLoad(final Map<ELoadValueType, LoadValue> load)
    {
        if (load.containsKey(ELoadValueType.WATT))
        {
            targetWatt = load.get(ELoadValueType.WATT).getValue();
        }
        else if (load.containsKey(ELoadValueType.WATT_PER_KILOGRAMM))
        {
            targetWatt = load.get(ELoadValueType.WATT_PER_KILOGRAMM).getValue() * DEFAULT_WEIGHT_KG;
        }
    }

    @Override
    public synchronized void startMeasurement()
    {
        measurementEnd = sample + SimuBP200plusDevice.MEASUREMENT_SAMPLES;
    }

    @Override
    public synchronized void abortMeasurement()
    {
        measurementEnd = -1;
    }

    @Override
    public synchronized void enableSpO2(final boolean enabled)
    {
        spo2 = enabled;
    }

    @Override
    protected synchronized IImmutableSampleList2D generate(final DataDeviceProfile.DataSourceMetaData source, final long firstSample,
                                                           final int count)
    {
        final MutableSampleArray2D block = MutableSampleArray2D.createEmptyArray(META_DATA, count);
        for (int i = 0; i < count; i++)
        {
            sample++;
            watt += Math.max(-25, Math.min(25, targetWatt - watt));
            int[] pressure = {ISampleList.INVALID_VALUE, ISampleList.INVALID_VALUE};
            if (sample == measurementEnd)
            {
                measurementEnd = -1;
                pressure = SimuBP200plusDevice.pressure(random, watt);
            }
            final int saturation = spo2 ? (int) Math.round(97 + random.nextGaussian() * 0.7) : ISampleList.INVALID_VALUE;
            block.addSample(new int[] {(int) Math.round(watt), pressure[0], pressure[1], Math.min(100, saturation)}, 0);
        }
        return block.cloneReadOnly();
    }
}

package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;

import java.util.Arrays;

// Device stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.SimuSpiroDevice,
// written from its callers: a simulated spirometer delivering flow (ml/s, expiration positive) and
// exhaled volume (ml) at 100 Hz. It breathes in a cycle of 18 s: two tidal breaths of 0.6 l, a
// maximal inspiration of 3.3 l, a forced expiration of 4.5 l (peak flow about 7 l/s, FEV1/FVC
// about 77 %) and an inspiration back to rest. While a calibration runs it pumps a calibration syringe instead
// (see pumpSyringe); for a maximal voluntary ventilation test it breathes fast and deep (see breatheMvv).
public class SimuSpiroDevice extends SimuDeviceFactory.AbstractSimuDevice implements ISpiroDevice
{
    private static final SamplingFrequency RATE = SamplingFrequency._100HZ;
    private static final ISampleList2D.MetaData META_DATA = new ISampleList2D.MetaData(RATE,
            Arrays.asList(EECGSignal.SPIRO_FLOW, EECGSignal.SPIRO_VOLUME), Resolution.ONE_MILLI);
    private static final double CYCLE_S = 18;
    private static final double FVC_L = 4.5;
    private static final double IC_L = 3.3;

    private static final double STROKE_S = 0.75;
    private static final double REST_S = 0.25;
    private static final double MVV_BREATH_L = 2.0;
    private static final double MVV_PERIOD_S = 1.2;

    private double volume;
    /** The syringe volume (l) pumped in place of breathing, 0 for none. */
    private volatile double syringeL;
    /** The first sample of the syringe strokes, -1 until the next block. */
    private volatile long syringeFrom = -1;
    /** Whether the simulated patient breathes for a maximal voluntary ventilation test. */
    private volatile boolean mvv;

    public SimuSpiroDevice()
    {
        super(new DeviceIdentification("SimuSpiro", "SimuSpiro-0001", "Spirometer Simulator"), 50,
                new DataDeviceProfile.DataSourceMetaData("flow", EDataType.WAVEDATA, RATE));
    }

    @Override
    public synchronized void start()
    {
        volume = 0;
        syringeL = 0;
        mvv = false;
        super.start();
    }

    @Override
    protected IImmutableSampleList2D generate(final DataDeviceProfile.DataSourceMetaData source, final long firstSample, final int count)
    {
        final MutableSampleArray2D block = MutableSampleArray2D.createEmptyArray(META_DATA, count);
        final double syringe = syringeL;
        if (syringe > 0 && syringeFrom < 0)
        {
            syringeFrom = firstSample;
        }
        for (int i = 0; i < count; i++)
        {
            final double t = ((firstSample + i) / RATE.getHertz()) % CYCLE_S;
            final double flow = syringe > 0 ? syringeFlowAt((firstSample + i - syringeFrom) / RATE.getHertz(), syringe)
                    : mvv ? mvvFlowAt((firstSample + i) / RATE.getHertz()) : flowAt(t);
            volume += flow / RATE.getHertz();
            block.addSample(new int[] {(int) Math.round(flow * 1000), (int) Math.round(volume * 1000)}, 0);
        }
        return block.cloneReadOnly();
    }

    /** Flow in l/s at the time in the breathing cycle. */
    static double flowAt(final double t)
    {
        if (t < 8)
        {
            // tidal breathing, 4 s per breath: half a breath in, half out
            final double tidal = 0.6;
            return -Math.PI * tidal / 4 * Math.sin(2 * Math.PI * t / 4);
        }
        if (t < 10)
        {
            return -Math.PI * IC_L / 4 * Math.sin(Math.PI * (t - 8) / 2);
        }
        if (t < 16)
        {
            final double x = t - 10;
            final double fast = 8;
            final double slow = 1.8;
            return FVC_L * (0.5 * fast * fast * x * Math.exp(-fast * x) + 0.5 * slow * slow * x * Math.exp(-slow * x));
        }
        return -Math.PI * (FVC_L - IC_L) / 4 * Math.sin(Math.PI * (t - 16) / 2);
    }

    /**
     * From the next block on, the simulated patient breathes as fast and deep as he can: 2 l every 1.2 s
     * (100 l/min), until the device is started again.
     */
    public synchronized void breatheMvv()
    {
        mvv = true;
    }

    /** Flow in l/s of the fast deep breaths, a sine starting with an inspiration. */
    static double mvvFlowAt(final double t)
    {
        return -Math.PI * MVV_BREATH_L / MVV_PERIOD_S * Math.sin(2 * Math.PI * t / MVV_PERIOD_S);
    }

    /**
     * From the next block on, the simulated operator pumps a calibration syringe of the given volume (ml) out and
     * in, until the device is started again.
     */
    public synchronized void pumpSyringe(final int volumeMl)
    {
        syringeFrom = -1;
        syringeL = volumeMl / 1000.0;
    }

    /** Flow in l/s at the time since the syringe strokes began: a rest, then strokes of a half sine, out and in. */
    static double syringeFlowAt(final double t, final double syringeL)
    {
        final double period = REST_S + STROKE_S;
        final int stroke = (int) Math.floor(t / period);
        final double x = t - stroke * period - REST_S;
        if (x < 0)
        {
            return 0;
        }
        final double flow = Math.PI * syringeL / (2 * STROKE_S) * Math.sin(Math.PI * x / STROKE_S);
        return stroke % 2 == 0 ? flow : -flow;
    }

    @Override
    public String getSerialNumber()
    {
        return getDeviceId().getUniqueId();
    }

    @Override
    public String getSensorVersion()
    {
        return "SIM-1.0";
    }
}

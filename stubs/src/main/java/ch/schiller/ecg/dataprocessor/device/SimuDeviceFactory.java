package ch.schiller.ecg.dataprocessor.device;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

// Device stand-in for the missing library type ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory,
// written from its callers: creates simulated ECG amplifiers (device type "SimuDevice") that deliver
// synthetic ECG at 500 Hz in blocks of 40 ms. Each lead is the projection of a heart vector built
// from P, Q, R, S and T waves onto the lead's direction, with a heart rate wandering around 70 bpm,
// slight baseline wander and noise. The base class runs every simulated device on a timer.
public class SimuDeviceFactory
{
    public static final String DEVICE_TYPE = "SimuDevice";

    public SimuDeviceFactory()
    {
    }

    public IEcgDevice createSimuDevice(final String name)
    {
        return createSimuDevice(name, UUID.randomUUID().toString());
    }

    public IEcgDevice createSimuDevice(final String name, final String uniqueId)
    {
        return new SimuEcgDevice(new DeviceIdentification(DEVICE_TYPE, uniqueId, name));
    }

    /**
     * A simulated device: while running, a timer asks every data source for the samples that are
     * due since the start and writes them to the source's channel buffer.
     */
    public abstract static class AbstractSimuDevice
    {
        private final DeviceIdentification deviceId;
        private final DataDeviceProfile profile;
        private final Map<DataDeviceProfile.DataSourceMetaData, IChannelBuffer> channels = new LinkedHashMap<>();
        private final Map<DataDeviceProfile.DataSourceMetaData, Long> produced = new LinkedHashMap<>();
        private final long periodMs;
        private ScheduledExecutorService timer;
        private ScheduledFuture<?> task;
        private long startNanos;

        protected AbstractSimuDevice(final DeviceIdentification deviceId, final long periodMs,
                                     final DataDeviceProfile.DataSourceMetaData... sources)
        {
            this.deviceId = deviceId;
            this.periodMs = periodMs;
            this.profile = new DataDeviceProfile(deviceId.getDisplayName(), sources);
            for (final DataDeviceProfile.DataSourceMetaData source : sources)
            {
                channels.put(source, IChannelBuffer.create(source));
            }
        }

        /** The samples from firstSample on (counted from the start), or null for none. */
        protected abstract IImmutableSampleList2D generate(DataDeviceProfile.DataSourceMetaData source, long firstSample, int count);

        public DeviceIdentification getDeviceId()
        {
            return deviceId;
        }

        public Collection<DataDeviceProfile> getProfiles()
        {
            return Collections.singletonList(profile);
        }

        public IChannelBuffer getChannelBuffer(final DataDeviceProfile.DataSourceMetaData source)
        {
            return channels.get(source);
        }

        public synchronized void start()
        {
            if (task != null)
            {
                return;
            }
            if (timer == null)
            {
                timer = Executors.newSingleThreadScheduledExecutor(r ->
                {
                    final Thread thread = new Thread(r, "Simulated device " + deviceId.getDisplayName());
                    thread.setDaemon(true);
                    return thread;
                });
            }
            startNanos = System.nanoTime();
            for (final DataDeviceProfile.DataSourceMetaData source : channels.keySet())
            {
                produced.put(source, 0L);
            }
            task = timer.scheduleAtFixedRate(this::tick, periodMs, periodMs, TimeUnit.MILLISECONDS);
        }

        public synchronized void stop()
        {
            if (task != null)
            {
                task.cancel(false);
                task = null;
            }
        }

        public synchronized boolean isRunning()
        {
            return task != null;
        }

        public boolean isConnected()
        {
            return true;
        }

        public synchronized void disconnect()
        {
            stop();
            if (timer != null)
            {
                timer.shutdownNow();
                timer = null;
            }
        }

        private void tick()
        {
            final double elapsedMs = (System.nanoTime() - startNanos) / 1e6;
            for (final Map.Entry<DataDeviceProfile.DataSourceMetaData, IChannelBuffer> entry : channels.entrySet())
            {
                final DataDeviceProfile.DataSourceMetaData source = entry.getKey();
                final long due = (long) Math.floor(elapsedMs * source.getSamplingFrequency().getHertz() / 1000.0);
                final long done = produced.get(source);
                if (due > done)
                {
                    try
                    {
                        final IImmutableSampleList2D block = generate(source, done, (int) (due - done));
                        if (block != null)
                        {
                            entry.getValue().write(block);
                        }
                    }
                    catch (final RuntimeException ex)
                    {
                        org.slf4j.LoggerFactory.getLogger(getClass()).error("Simulated data failed", ex);
                    }
                    produced.put(source, due);
                }
            }
        }
    }

    /** The simulated ECG amplifier. */
    static final class SimuEcgDevice extends AbstractSimuDevice implements IEcgDevice
    {
        private static final SamplingFrequency RATE = SamplingFrequency._500HZ;
        private static final List<ELeadConfiguration> CONFIGURATIONS = Collections.unmodifiableList(Arrays.asList(
                ELeadConfiguration.Standard12, ELeadConfiguration.Pediatric, ELeadConfiguration.Balanced,
                ELeadConfiguration.Right_Precordials, ELeadConfiguration.Standard12_with_C4r, ELeadConfiguration.Left_Posterior,
                ELeadConfiguration.Nehb_Chest, ELeadConfiguration.Standard_Nehb, ELeadConfiguration.Standard12_XYZ_Frank_Orthogonal));

        private final DataDeviceProfile.DataSourceMetaData waveSource;
        private final HeartSimulation heart = new HeartSimulation();
        private volatile ELeadConfiguration leadConfiguration = ELeadConfiguration.Standard12;
        private ISampleList2D.MetaData metaData;
        private volatile boolean paceMakerProtection;
        private volatile Consumer<Boolean> paceMakerListener;

        SimuEcgDevice(final DeviceIdentification deviceId)
        {
            this(deviceId, new DataDeviceProfile.DataSourceMetaData("ecg", EDataType.WAVEDATA, RATE));
        }

        private SimuEcgDevice(final DeviceIdentification deviceId, final DataDeviceProfile.DataSourceMetaData waveSource)
        {
            super(deviceId, 40, waveSource);
            this.waveSource = waveSource;
        }

        @Override
        protected IImmutableSampleList2D generate(final DataDeviceProfile.DataSourceMetaData source, final long firstSample, final int count)
        {
            final List<ISignal> leads = leadConfiguration.getSignals();
            if (metaData == null || !metaData.getSignalIds().equals(leads))
            {
                metaData = new ISampleList2D.MetaData(RATE, leads, Resolution.ONE_MICRO);
            }
            final int[][] values = new int[leads.size()][count];
            for (int i = 0; i < count; i++)
            {
                final double[] vector = heart.next(1.0 / RATE.getHertz());
                for (int s = 0; s < leads.size(); s++)
                {
                    values[s][i] = (int) Math.round(heart.project(leads.get(s), vector));
                }
            }
            final MutableSampleArray2D block = MutableSampleArray2D.createArray(metaData, values);
            return block.cloneReadOnly();
        }

        @Override
        public EAmplifierType getAmplifierType()
        {
            return EAmplifierType.SIMULATION;
        }

        @Override
        public List<ELeadConfiguration> getSupportedLeadConfigurations()
        {
            return CONFIGURATIONS;
        }

        @Override
        public ELeadConfiguration getLeadConfiguration()
        {
            return leadConfiguration;
        }

        @Override
        public void setLeadConfiguration(final ELeadConfiguration configuration)
        {
            if (configuration != null && configuration != ELeadConfiguration.UNDEFINED)
            {
                this.leadConfiguration = configuration;
            }
        }

        @Override
        public void setEventCallback(final IMessageCallback callback)
        {
            // the simulation has no keys, so it never sends messages
        }

        @Override
        public boolean supportPaceMakerProtectionStateChange()
        {
            return true;
        }

        @Override
        public void setPaceMakerProtectionState(final boolean active)
        {
            paceMakerProtection = active;
            final Consumer<Boolean> listener = paceMakerListener;
            if (listener != null)
            {
                listener.accept(active);
            }
        }

        @Override
        public boolean getPaceMakerProtectionState()
        {
            return paceMakerProtection;
        }

        @Override
        public void setOnPaceMakerProtectionStateChange(final Consumer<Boolean> listener)
        {
            this.paceMakerListener = listener;
        }

        @Override
        public void wakeUp()
        {
            // always awake
        }

        DataDeviceProfile.DataSourceMetaData getWaveSource()
        {
            return waveSource;
        }

        @Override
        public String toString()
        {
            return getDeviceId().toString();
        }
    }

    /**
     * The heart vector (x to the left, y downwards, z to the front) in microvolts, made of Gaussian
     * waves placed around the R peak of each beat.
     */
    static final class HeartSimulation
    {
        // wave: offset to the R peak in s, width in s, amplitude in uV, direction
        private static final double[][] WAVES = {
            {-0.160, 0.022, 150, 0.60, 0.75, 0.10},
            {-0.028, 0.008, 150, -0.50, 0.20, 0.80},
            {0.000, 0.011, 1400, 0.55, 0.65, -0.35},
            {0.030, 0.010, 400, -0.30, -0.50, -0.80},
        };
        private static final double[] T_WAVE = {0.0, 0.045, 330, 0.60, 0.60, 0.30};
        // the augmented limb leads are sqrt(3)/2 of a lead vector, so that aVR = -(I + II) / 2
        private static final double AUGMENTED = Math.sqrt(3) / 2;
        private static final Map<EECGSignal, double[]> LEADS = new EnumMap<>(EECGSignal.class);

        static
        {
            limb(EECGSignal.ECG_I, 0, 1);
            limb(EECGSignal.ECG_II, 60, 1);
            limb(EECGSignal.ECG_III, 120, 1);
            limb(EECGSignal.ECG_AVF, 90, AUGMENTED);
            limb(EECGSignal.ECG_AVL, -30, AUGMENTED);
            limb(EECGSignal.ECG_AVR, -150, AUGMENTED);
            chest(EECGSignal.ECG_V1, 115);
            chest(EECGSignal.ECG_V2, 95);
            chest(EECGSignal.ECG_V3, 75);
            chest(EECGSignal.ECG_V4, 60);
            chest(EECGSignal.ECG_V5, 30);
            chest(EECGSignal.ECG_V6, 0);
            chest(EECGSignal.ECG_V7, -30);
            chest(EECGSignal.ECG_V8, -45);
            chest(EECGSignal.ECG_V9, -60);
            chest(EECGSignal.ECG_V3R, 105);
            chest(EECGSignal.ECG_V4R, 120);
            chest(EECGSignal.ECG_C4R, 120);
            chest(EECGSignal.ECG_V5R, 150);
            chest(EECGSignal.ECG_V6R, 180);
            LEADS.put(EECGSignal.ECG_X, new double[] {1, 0, 0});
            LEADS.put(EECGSignal.ECG_Y, new double[] {0, 1, 0});
            LEADS.put(EECGSignal.ECG_Z, new double[] {0, 0, -1});
            LEADS.put(EECGSignal.ECG_NEHB_D, new double[] {0.5, 0.1, -0.8});
            LEADS.put(EECGSignal.ECG_NEHB_A, new double[] {0.1, 0.6, 0.7});
            LEADS.put(EECGSignal.ECG_NEHB_J, new double[] {0.3, 0.9, 0.3});
        }

        private final Random random = new Random();
        private double time;
        private double beatTime;
        private double rr = 60.0 / 70;
        private double nextRr = rr;
        private double meanRate = 70;
        private double wanderPhase;

        private static void limb(final EECGSignal lead, final double degrees, final double gain)
        {
            final double a = Math.toRadians(degrees);
            LEADS.put(lead, new double[] {gain * Math.cos(a), gain * Math.sin(a), 0});
        }

        private static void chest(final EECGSignal lead, final double degrees)
        {
            final double a = Math.toRadians(degrees);
            LEADS.put(lead, new double[] {Math.cos(a), 0, Math.sin(a)});
        }

        /** Advances by dt seconds and returns the heart vector. */
        double[] next(final double dt)
        {
            time += dt;
            beatTime += dt;
            if (beatTime >= rr)
            {
                beatTime -= rr;
                rr = nextRr;
                meanRate = Math.max(55, Math.min(95, meanRate + random.nextGaussian()));
                nextRr = 60.0 / (meanRate + 2 * random.nextGaussian());
            }
            wanderPhase += 2 * Math.PI * 0.25 * dt;
            final double[] v = new double[3];
            // the R peak sits 0.2 s after the beat start; the waves of the next beat start early
            addBeat(v, beatTime - 0.2);
            addBeat(v, beatTime - rr - 0.2);
            for (int k = 0; k < 3; k++)
            {
                v[k] += 25 * Math.sin(wanderPhase + k) + 4 * random.nextGaussian();
            }
            return v;
        }

        private void addBeat(final double[] v, final double t)
        {
            for (final double[] wave : WAVES)
            {
                add(v, wave, t - wave[0]);
            }
            // QT shortens with the heart rate (Bazett): T peak at about 0.28 s for RR 1 s
            add(v, T_WAVE, t - 0.28 * Math.sqrt(rr));
        }

        private static void add(final double[] v, final double[] wave, final double dt)
        {
            final double g = wave[2] * Math.exp(-dt * dt / (2 * wave[1] * wave[1]));
            v[0] += g * wave[3];
            v[1] += g * wave[4];
            v[2] += g * wave[5];
        }

        double project(final ISignal lead, final double[] vector)
        {
            final double[] direction = LEADS.get(lead);
            if (direction == null)
            {
                return 0;
            }
            return direction[0] * vector[0] + direction[1] * vector[1] + direction[2] * vector[2];
        }
    }
}

package ch.schiller.ecg.device.spiroscout;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.concurrent.Task;

// Stand-in for the missing library type ch.schiller.ecg.device.spiroscout.SpiroDataDevice, written
// from its callers: runs the one spirometer of the workstation and hands its flow and volume
// blocks to the registered listeners. The start and stop tasks are run on the task scheduler.
public final class SpiroDataDevice
{
    private static final SpiroDataDevice INSTANCE = new SpiroDataDevice();

    private final List<Consumer<? super IImmutableSampleList2D>> listeners = new CopyOnWriteArrayList<>();
    private final Consumer<IImmutableSampleList2D> forwarder = this::forward;
    private ISpiroDevice device;
    private IChannelBuffer channel;
    private boolean calibration;

    private SpiroDataDevice()
    {
    }

    public static SpiroDataDevice getInstance()
    {
        return INSTANCE;
    }

    public void addDataListener(final Consumer<? super IImmutableSampleList2D> listener)
    {
        listeners.add(listener);
    }

    public void removeDataListener(final Consumer<? super IImmutableSampleList2D> listener)
    {
        listeners.remove(listener);
    }

    public synchronized boolean isRunning()
    {
        return device != null && device.isRunning();
    }

    public synchronized ISpiroDevice getDevice()
    {
        return device;
    }

    /** Whether the running device was started for a calibration. */
    public synchronized boolean isCalibration()
    {
        return calibration;
    }

    private void forward(final IImmutableSampleList2D block)
    {
        for (final Consumer<? super IImmutableSampleList2D> listener : listeners)
        {
            listener.accept(block);
        }
    }

    private synchronized void start(final ISpiroDevice spiroDevice, final boolean forCalibration) throws Exception
    {
        if (spiroDevice == null)
        {
            throw new IllegalStateException("No spirometer");
        }
        stop();
        final DataDeviceProfile.DataSourceMetaData source = spiroDevice.getProfiles().iterator().next()
                .getDataSourceMetaData(EDataType.WAVEDATA);
        channel = spiroDevice.getChannelBuffer(source);
        channel.addConsumer(forwarder);
        device = spiroDevice;
        calibration = forCalibration;
        spiroDevice.start();
    }

    private synchronized void stop()
    {
        if (device != null)
        {
            device.stop();
            channel.removeConsumer(forwarder);
            device = null;
            channel = null;
        }
    }

    /** Starts the spirometer; fails when there is none or it cannot be started. */
    public static class StartSpiroDeviceTask extends Task<Void>
    {
        private final ISpiroDevice spiroDevice;
        private final boolean forCalibration;

        public StartSpiroDeviceTask(final ISpiroDevice spiroDevice, final boolean forCalibration)
        {
            this.spiroDevice = spiroDevice;
            this.forCalibration = forCalibration;
        }

        @Override
        protected Void call() throws Exception
        {
            getInstance().start(spiroDevice, forCalibration);
            return null;
        }
    }

    /** Stops the running spirometer, if any. */
    public static class StopSpiroDeviceTask extends Task<Void>
    {
        @Override
        protected Void call()
        {
            getInstance().stop();
            return null;
        }
    }
}

package ch.schiller.recording.recg.acquire;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.services.datamanager.DataDevices;

// Replacement for the missing library type ch.schiller.recording.recg.acquire.RecgAcquiringBuffer, written from its
// callers: keeps the ECG leads the devices deliver for storage (the latest 60 s), so that a resting ECG can be cut
// from them.
public class RecgAcquiringBuffer implements DataDevices.IDataListener
{
    private static final int KEEP_MS = 60_000;

    private MutableSampleArray2D samples;
    private long receivedSamples;

    @Override
    public synchronized void dataReceived(DataDeviceProfile.DataSourceMetaData source, String name, IImmutableSampleList2D data)
    {
        if (source == null || source.getDataType() != EDataType.WAVEDATA || data == null || !isEcg(data))
        {
            return;
        }
        if (samples == null || !samples.getMetaData().getSignalIds().equals(data.getMetaData().getSignalIds()))
        {
            samples = MutableSampleArray2D.createEmptyArray(data.getMetaData(), data.getSampleCount());
            receivedSamples = 0;
        }
        samples.add(data);
        receivedSamples += data.getSampleCount();
        final int keep = (int) samples.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(KEEP_MS);
        if (samples.getSampleCount() > 2 * keep)
        {
            final IImmutableSampleList2D latest = new SampleList2DView(samples, samples.getSampleCount() - keep, keep).cloneReadOnly();
            samples = MutableSampleArray2D.createEmptyArray(latest.getMetaData(), keep);
            samples.add(latest);
        }
    }

    private static boolean isEcg(ISampleList2D data)
    {
        for (final ISignal signal : data.getMetaData().getSignalIds())
        {
            if (signal instanceof EECGSignal && signal.name().startsWith("ECG_"))
            {
                return true;
            }
        }
        return false;
    }

    public synchronized void resetBuffer()
    {
        samples = null;
        receivedSamples = 0;
    }

    /** All samples received since the last reset (the buffer keeps the latest of them). */
    public synchronized long getReceivedSampleCount()
    {
        return receivedSamples;
    }

    public synchronized double getSamplingHertz()
    {
        return samples == null ? 0 : samples.getMetaData().getSamplingFrequency().getHertz();
    }

    /** The latest samples of the given length, or null while fewer are there. */
    public synchronized IImmutableSampleList2D getLatest(int milliseconds)
    {
        if (samples == null)
        {
            return null;
        }
        final int count = (int) samples.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(milliseconds);
        if (samples.getSampleCount() < count)
        {
            return null;
        }
        return new SampleList2DView(samples, samples.getSampleCount() - count, count).cloneReadOnly();
    }
}

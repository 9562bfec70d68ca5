package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.ISampleList, written from its
// callers: the samples of one signal.
public interface ISampleList
{
    /** Stored for a sample that has no valid value (e.g. lead off, no measurement). */
    int INVALID_VALUE = Integer.MIN_VALUE;

    int getSampleCount();

    int getValue(int sampleIndex);

    int getFlags(int sampleIndex);

    SignalMetaData getSignalMetaData();

    default boolean isSampleValid(final int sampleIndex)
    {
        return getValue(sampleIndex) != INVALID_VALUE;
    }

    default boolean isMarkerSet(final int sampleIndex, final EMarker marker)
    {
        return marker.isSetIn(getFlags(sampleIndex));
    }

    /** The signal, its stored resolution and its sampling frequency. */
    final class SignalMetaData
    {
        private final ISignal signal;
        private final Resolution resolution;
        private final SamplingFrequency samplingFrequency;

        public SignalMetaData(final ISignal signal, final Resolution resolution, final SamplingFrequency samplingFrequency)
        {
            this.signal = signal;
            this.resolution = resolution;
            this.samplingFrequency = samplingFrequency;
        }

        public ISignal getSignal()
        {
            return signal;
        }

        public Resolution getResolution()
        {
            return resolution;
        }

        public SamplingFrequency getSamplingFrequency()
        {
            return samplingFrequency;
        }
    }
}

package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.ISampleList2D, written from its
// callers: samples of several signals taken at one rate, one row of values per sample.
public interface ISampleList2D
{
    MetaData getMetaData();

    int getSampleCount();

    /** The stored value, or ISampleList.INVALID_VALUE. */
    int getValue(int signalIndex, int sampleIndex);

    /** The markers of a sample as EMarker bits. */
    int getFlags(int sampleIndex);

    IImmutableSampleList2D cloneReadOnly();

    /** The samples from offset on, at most count of them, as a view of this list. */
    default ISampleList2D getSubList(final int offset, final int count)
    {
        return new SampleList2DView(this, offset, Math.max(0, Math.min(count, getSampleCount() - offset)));
    }

    default int getSignalCount()
    {
        return getMetaData().getSignalIds().size();
    }

    default boolean containsSignal(final ISignal signal)
    {
        return getMetaData().indexOf(signal) >= 0;
    }

    /** The samples of one signal, or null when this list does not hold it. */
    default ISampleList getSampleList(final ISignal signal)
    {
        final int index = getMetaData().indexOf(signal);
        if (index < 0)
        {
            return null;
        }
        final ISampleList2D source = this;
        final ISampleList.SignalMetaData signalMetaData = new ISampleList.SignalMetaData(signal,
                getMetaData().getResolution(index), getMetaData().getSamplingFrequency());
        return new ISampleList()
        {
            @Override
            public int getSampleCount()
            {
                return source.getSampleCount();
            }

            @Override
            public int getValue(final int sampleIndex)
            {
                return source.getValue(index, sampleIndex);
            }

            @Override
            public int getFlags(final int sampleIndex)
            {
                return source.getFlags(sampleIndex);
            }

            @Override
            public SignalMetaData getSignalMetaData()
            {
                return signalMetaData;
            }
        };
    }

    /** The signals of a sample list, their resolutions and the sampling frequency. */
    final class MetaData implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;
        private final SamplingFrequency samplingFrequency;
        private final List<ISignal> signalIds;
        private final List<Resolution> resolutions;

        public MetaData(final SamplingFrequency samplingFrequency, final List<? extends ISignal> signalIds,
                        final List<Resolution> resolutions)
        {
            if (signalIds.size() != resolutions.size())
            {
                throw new IllegalArgumentException("One resolution per signal needed");
            }
            this.samplingFrequency = Objects.requireNonNull(samplingFrequency);
            this.signalIds = Collections.unmodifiableList(new ArrayList<>(signalIds));
            this.resolutions = Collections.unmodifiableList(new ArrayList<>(resolutions));
        }

        /** All signals in the same resolution. */
        public MetaData(final SamplingFrequency samplingFrequency, final List<? extends ISignal> signalIds,
                        final Resolution resolution)
        {
            this(samplingFrequency, signalIds, Collections.nCopies(signalIds.size(), resolution));
        }

        public SamplingFrequency getSamplingFrequency()
        {
            return samplingFrequency;
        }

        public List<ISignal> getSignalIds()
        {
            return signalIds;
        }

        public Resolution getResolution(final int signalIndex)
        {
            return resolutions.get(signalIndex);
        }

        public int indexOf(final ISignal signal)
        {
            return signalIds.indexOf(signal);
        }

        @Override
        public boolean equals(final Object o)
        {
            return o instanceof MetaData && samplingFrequency == ((MetaData) o).samplingFrequency
                    && signalIds.equals(((MetaData) o).signalIds) && resolutions.equals(((MetaData) o).resolutions);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(samplingFrequency, signalIds, resolutions);
        }
    }
}

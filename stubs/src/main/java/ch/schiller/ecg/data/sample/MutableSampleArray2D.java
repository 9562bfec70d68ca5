package ch.schiller.ecg.data.sample;

import java.util.Arrays;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.MutableSampleArray2D, written
// from its callers: a growing array of samples.
public class MutableSampleArray2D implements IMutableSampleList2D, java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private final MetaData metaData;
    private int[][] values;
    private int[] flags;
    private int count;

    protected MutableSampleArray2D(final MetaData metaData, final int capacity)
    {
        this.metaData = metaData;
        final int size = Math.max(capacity, 16);
        this.values = new int[metaData.getSignalIds().size()][size];
        this.flags = new int[size];
    }

    public static MutableSampleArray2D createEmptyArray(final MetaData metaData, final int capacity)
    {
        return new MutableSampleArray2D(metaData, capacity);
    }

    /** An array holding the given values, one row per signal. */
    public static MutableSampleArray2D createArray(final MetaData metaData, final int[][] valuesPerSignal)
    {
        final int n = valuesPerSignal.length == 0 ? 0 : valuesPerSignal[0].length;
        final MutableSampleArray2D array = new MutableSampleArray2D(metaData, n);
        for (int s = 0; s < valuesPerSignal.length; s++)
        {
            System.arraycopy(valuesPerSignal[s], 0, array.values[s], 0, n);
        }
        array.count = n;
        return array;
    }

    private void ensureCapacity(final int needed)
    {
        if (needed <= flags.length)
        {
            return;
        }
        final int size = Math.max(needed, flags.length * 2);
        for (int s = 0; s < values.length; s++)
        {
            values[s] = Arrays.copyOf(values[s], size);
        }
        flags = Arrays.copyOf(flags, size);
    }

    @Override
    public MetaData getMetaData()
    {
        return metaData;
    }

    @Override
    public synchronized int getSampleCount()
    {
        return count;
    }

    @Override
    public synchronized int getValue(final int signalIndex, final int sampleIndex)
    {
        checkIndex(sampleIndex);
        return values[signalIndex][sampleIndex];
    }

    @Override
    public synchronized int getFlags(final int sampleIndex)
    {
        checkIndex(sampleIndex);
        return flags[sampleIndex];
    }

    private void checkIndex(final int sampleIndex)
    {
        if (sampleIndex < 0 || sampleIndex >= count)
        {
            throw new IndexOutOfBoundsException("Sample " + sampleIndex + " of " + count);
        }
    }

    @Override
    public synchronized void add(final ISampleList2D samples)
    {
        final int n = samples.getSampleCount();
        ensureCapacity(count + n);
        final int[] sourceIndex = new int[values.length];
        for (int s = 0; s < values.length; s++)
        {
            sourceIndex[s] = samples.getMetaData().indexOf(metaData.getSignalIds().get(s));
        }
        for (int i = 0; i < n; i++)
        {
            for (int s = 0; s < values.length; s++)
            {
                values[s][count + i] = sourceIndex[s] < 0 ? ISampleList.INVALID_VALUE : samples.getValue(sourceIndex[s], i);
            }
            flags[count + i] = samples.getFlags(i);
        }
        count += n;
    }

    @Override
    public synchronized void addSample(final int[] sample, final int sampleFlags)
    {
        ensureCapacity(count + 1);
        for (int s = 0; s < values.length; s++)
        {
            values[s][count] = s < sample.length ? sample[s] : ISampleList.INVALID_VALUE;
        }
        flags[count] = sampleFlags;
        count++;
    }

    @Override
    public synchronized void setFlag(final int sampleIndex, final EMarker marker)
    {
        checkIndex(sampleIndex);
        flags[sampleIndex] |= marker.getMask();
    }

    @Override
    public synchronized void clear()
    {
        count = 0;
    }

    @Override
    public synchronized IImmutableSampleList2D cloneReadOnly()
    {
        final MutableSampleArray2D copy = new MutableSampleArray2D(metaData, count);
        copy.add(this);
        return new SampleList2DView(copy, 0, copy.count);
    }
}

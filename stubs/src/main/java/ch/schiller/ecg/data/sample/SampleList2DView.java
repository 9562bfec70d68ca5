package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.SampleList2DView, written from
// its callers: a read-only window of consecutive samples of another list.
public class SampleList2DView implements IImmutableSampleList2D, java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private final ISampleList2D source;
    private final int offset;
    private final int count;

    public SampleList2DView(final ISampleList2D source, final int offset, final int count)
    {
        if (offset < 0 || count < 0 || offset + count > source.getSampleCount())
        {
            throw new IndexOutOfBoundsException("View " + offset + "+" + count + " of " + source.getSampleCount());
        }
        this.source = source;
        this.offset = offset;
        this.count = count;
    }

    public int getOffset()
    {
        return offset;
    }

    @Override
    public MetaData getMetaData()
    {
        return source.getMetaData();
    }

    @Override
    public int getSampleCount()
    {
        return count;
    }

    @Override
    public int getValue(final int signalIndex, final int sampleIndex)
    {
        return source.getValue(signalIndex, offset + check(sampleIndex));
    }

    @Override
    public int getFlags(final int sampleIndex)
    {
        return source.getFlags(offset + check(sampleIndex));
    }

    private int check(final int sampleIndex)
    {
        if (sampleIndex < 0 || sampleIndex >= count)
        {
            throw new IndexOutOfBoundsException("Sample " + sampleIndex + " of " + count);
        }
        return sampleIndex;
    }
}

package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.IImmutableSampleList2D, written
// from its callers: a sample list that no longer changes.
public interface IImmutableSampleList2D extends ISampleList2D
{
    @Override
    default IImmutableSampleList2D cloneReadOnly()
    {
        return this;
    }

    /** A changeable copy. */
    default IMutableSampleList2D cloneWritable()
    {
        final MutableSampleArray2D copy = MutableSampleArray2D.createEmptyArray(getMetaData(), getSampleCount());
        copy.add(this);
        return copy;
    }
}

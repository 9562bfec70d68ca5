package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.IMutableSampleList2D, written
// from its callers: a sample list that grows as blocks arrive.
public interface IMutableSampleList2D extends ISampleList2D
{
    /** Appends the samples of the given list; signals are matched by id, missing ones are invalid. */
    void add(ISampleList2D samples);

    /** Appends one sample: a value for each signal in meta data order, and its marker flags. */
    void addSample(int[] values, int flags);

    void setFlag(int sampleIndex, EMarker marker);

    void clear();
}

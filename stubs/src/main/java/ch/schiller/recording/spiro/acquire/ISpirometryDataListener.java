package ch.schiller.recording.spiro.acquire;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

// Replacement for the missing library type ch.schiller.recording.spiro.acquire.ISpirometryDataListener, written
// from its callers. Receives the flow samples of a running trial from a data controller.
public interface ISpirometryDataListener
{
    void clear();

    void setSampleData(IImmutableSampleList2D sampleData);

    void appendSampleData(IImmutableSampleList2D dataBlock);
}

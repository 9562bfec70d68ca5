package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.IImmutableSampleList2D, written from its callers.
public interface IImmutableSampleList2D {
}

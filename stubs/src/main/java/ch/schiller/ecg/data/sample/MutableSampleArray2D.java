package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.MutableSampleArray2D, written from its callers.
public class MutableSampleArray2D {
}

package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.SampleList2DView, written from its callers.
public class SampleList2DView {
}

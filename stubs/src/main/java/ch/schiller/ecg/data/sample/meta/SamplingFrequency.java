package ch.schiller.ecg.data.sample.meta;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.meta.SamplingFrequency, written from its callers.
public class SamplingFrequency {
}

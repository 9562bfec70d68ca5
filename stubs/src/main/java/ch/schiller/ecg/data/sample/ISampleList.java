package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.ISampleList, written from its callers.
public interface ISampleList {
}

package ch.schiller.ecg.data.sample.cts;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.cts.ECTSNormData, written from its callers.
public enum ECTSNormData {
}

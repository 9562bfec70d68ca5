package ch.schiller.ecg.data.sample;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.EMarker, written from its callers.
public enum EMarker {
}

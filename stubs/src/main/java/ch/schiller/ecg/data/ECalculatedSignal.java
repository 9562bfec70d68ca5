package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.ECalculatedSignal, written from its callers.
public enum ECalculatedSignal {
}

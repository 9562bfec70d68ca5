package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.EECGSignal, written from its callers.
public enum EECGSignal {
}

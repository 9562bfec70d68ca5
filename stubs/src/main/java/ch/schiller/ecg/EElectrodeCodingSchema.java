package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.EElectrodeCodingSchema, written from its callers.
public enum EElectrodeCodingSchema {
}

package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.ELeadMeasurement, written from its callers.
public enum ELeadMeasurement {
}

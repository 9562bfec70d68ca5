package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.ELeadGroup, written from its callers.
public enum ELeadGroup {
}

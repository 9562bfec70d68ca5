package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.ELeadOrder, written from its callers.
public enum ELeadOrder {
}

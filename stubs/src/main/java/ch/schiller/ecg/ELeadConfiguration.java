package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.ELeadConfiguration, written from its callers.
public enum ELeadConfiguration {
}

package ch.schiller.ecg.pdms.model.filter;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.filter.EApplicableFilter, written from its callers.
public enum EApplicableFilter {
}

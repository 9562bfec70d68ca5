package ch.schiller.ecg.dataprocessor.filter.combined;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter, written from its callers.
public class CombinedApplicationFilter {
}

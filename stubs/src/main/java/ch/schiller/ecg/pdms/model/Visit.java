package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.Visit, written from its callers.
public interface Visit {
}

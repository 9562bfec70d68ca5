package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.SimplePatient, written from its callers.
public interface SimplePatient {
}

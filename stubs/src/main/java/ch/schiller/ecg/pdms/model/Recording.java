package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.Recording, written from its callers.
public interface Recording<T> {
}

package ch.schiller.ecg.dataprocessor.fidoli.factory;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.fidoli.factory.InverseHighpassFilterProcessor, written from its callers.
public class InverseHighpassFilterProcessor {
}

package ch.schiller.ecg.dataprocessor.fidoli.factory;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.fidoli.factory.FullyDiagnosticBaselineFilterProcessor, written from its callers.
public class FullyDiagnosticBaselineFilterProcessor {
}

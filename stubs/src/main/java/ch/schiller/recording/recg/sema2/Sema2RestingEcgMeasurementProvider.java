package ch.schiller.recording.recg.sema2;

// Stand-in for the missing library type ch.schiller.recording.recg.sema2.Sema2RestingEcgMeasurementProvider, written from its callers.
public class Sema2RestingEcgMeasurementProvider {
}

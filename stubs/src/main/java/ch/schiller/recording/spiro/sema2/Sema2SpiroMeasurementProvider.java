package ch.schiller.recording.spiro.sema2;

// Stand-in for the missing library type ch.schiller.recording.spiro.sema2.Sema2SpiroMeasurementProvider, written from its callers.
public class Sema2SpiroMeasurementProvider {
}

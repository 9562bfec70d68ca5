package ch.schiller.ecg.data.measurement;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.ImmutableMeasurementSet, written from its callers.
public class ImmutableMeasurementSet {
}

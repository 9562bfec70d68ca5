package ch.schiller.ecg.data.measurement;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.IMutableMeasurementSet, written from its callers.
public interface IMutableMeasurementSet {
}

package ch.schiller.ecg.data.measurement;

// Stand-in for the missing library type ch.schiller.ecg.data.measurement.IMeasurementSet, written from its callers.
public interface IMeasurementSet {
}

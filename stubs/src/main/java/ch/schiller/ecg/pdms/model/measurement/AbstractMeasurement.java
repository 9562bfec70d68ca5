package ch.schiller.ecg.pdms.model.measurement;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.measurement.AbstractMeasurement, written from its callers.
public class AbstractMeasurement {
}

package ch.schiller.ecg.pdms.model.measurement;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.measurement.MeasurementRestingECG, written from its callers.
public class MeasurementRestingECG {
}

package ch.schiller.recording.iectest.cts;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;

// Replacement for the missing library type ch.schiller.recording.iectest.cts.CTSTestResults, written from its
// callers: the measurements taken on one CTS test signal.
public class CTSTestResults
{
    private final ECTSNormData normData;
    private final IImmutableMeasurementSet measurements;

    public CTSTestResults(ECTSNormData normData, IImmutableMeasurementSet measurements)
    {
        this.normData = normData;
        this.measurements = measurements;
    }

    public ECTSNormData getNormData()
    {
        return normData;
    }

    public IImmutableMeasurementSet getMeasurements()
    {
        return measurements;
    }
}

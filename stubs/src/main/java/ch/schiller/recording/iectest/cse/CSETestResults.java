package ch.schiller.recording.iectest.cse;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;

// Replacement for the missing library type ch.schiller.recording.iectest.cse.CSETestResults, written from its
// callers: the measurements taken on one CSE data set.
public class CSETestResults
{
    private final ECSEDataset dataset;
    private final String recordId;
    private final IImmutableMeasurementSet measurements;

    public CSETestResults(ECSEDataset dataset, String recordId, IImmutableMeasurementSet measurements)
    {
        this.dataset = dataset;
        this.recordId = recordId;
        this.measurements = measurements;
    }

    public ECSEDataset getDataset()
    {
        return dataset;
    }

    public String getRecordId()
    {
        return recordId;
    }

    public IImmutableMeasurementSet getMeasurements()
    {
        return measurements;
    }
}

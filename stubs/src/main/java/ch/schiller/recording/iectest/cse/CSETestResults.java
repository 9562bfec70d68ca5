package ch.schiller.recording.iectest.cse;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;

// Replacement for the missing library type ch.schiller.recording.iectest.cse.CSETestResults, written from its callers:
// the result of the CSE test for one dataset, the recording made while the dataset was played.
public class CSETestResults
{
    private final ECSEDataset dataset;
    private final RecordingData recordingData;

    public CSETestResults(final ECSEDataset dataset, final RecordingData recordingData)
    {
        this.dataset = dataset;
        this.recordingData = recordingData;
    }

    public ECSEDataset getDataset()
    {
        return dataset;
    }

    public RecordingData getRecordingData()
    {
        return recordingData;
    }

    @Override
    public String toString()
    {
        return dataset.name();
    }
}

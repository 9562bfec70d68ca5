package ch.schiller.recording.iectest.cts;

import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

// Replacement for the missing library type ch.schiller.recording.iectest.cts.CTSTestResults, written from its callers:
// the result of the CTS test for one test signal, the recording made while the signal was played.
public class CTSTestResults
{
    private final ECTSNormData normData;
    private final RecordingData recordingData;

    public CTSTestResults(final ECTSNormData normData, final RecordingData recordingData)
    {
        this.normData = normData;
        this.recordingData = recordingData;
    }

    public ECTSNormData getNormData()
    {
        return normData;
    }

    public RecordingData getRecordingData()
    {
        return recordingData;
    }

    @Override
    public String toString()
    {
        return normData.name();
    }
}

package ch.schiller.recording.spiro.report;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.Recording;

// Replacement for the missing library type ch.schiller.recording.spiro.report.SpiroReportModel, written from its
// callers. A spirometry report model over stored spirometry data or over a recording being shown. Spirometry has
// no ECG leads, so its lead configuration is UNDEFINED.
public class SpiroReportModel implements ISpiroReportModel
{
    private final Recording recording;
    private final SpirometryData spirometryData;

    public SpiroReportModel(SpirometryData spirometryData)
    {
        this(recordingOf(spirometryData), spirometryData);
    }

    public SpiroReportModel(Recording recording, SpirometryData spirometryData)
    {
        this.recording = recording;
        this.spirometryData = spirometryData;
    }

    @Override
    public Recording getRecording()
    {
        return recording;
    }

    @Override
    public ELeadConfiguration getLeadConfiguration()
    {
        return Enum.valueOf(ELeadConfiguration.class, "UNDEFINED");
    }

    @Override
    public SpirometryData getSpirometryData()
    {
        return spirometryData;
    }

    private static Recording recordingOf(SpirometryData data)
    {
        return data == null ? null : data.getRecording();
    }
}

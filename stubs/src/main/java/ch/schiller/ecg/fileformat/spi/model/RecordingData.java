package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;

import java.io.Serializable;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.RecordingData, written
// from its callers: the curves, events and measurements of one recording, as kept in its recording
// file. The recording itself lives in the database; it is not part of the file and is set after
// loading.
public abstract class RecordingData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private transient Recording recording;
    private ELeadConfiguration leadConfig = ELeadConfiguration.UNDEFINED;
    private EPowerlineFilter displayedPowerlineFilter = EPowerlineFilter.OFF;

    public abstract ERecordingType getRecordingType();

    public Recording getRecording()
    {
        return recording;
    }

    public void setRecording(final Recording recording)
    {
        this.recording = recording;
    }

    public ELeadConfiguration getLeadConfig()
    {
        return leadConfig;
    }

    public void setLeadConfig(final ELeadConfiguration leadConfig)
    {
        this.leadConfig = leadConfig;
    }

    /** The powerline filter that was shown when the recording was made. */
    public EPowerlineFilter getDisplayedPowerlineFilter()
    {
        return displayedPowerlineFilter;
    }

    public void setDisplayedPowerlineFilter(final EPowerlineFilter displayedPowerlineFilter)
    {
        this.displayedPowerlineFilter = displayedPowerlineFilter;
    }
}

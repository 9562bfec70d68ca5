package ch.schiller.recording.rhythmecg.report;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.Recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.rhythmecg.report.RhythmEcgReportModel, written from
// its callers: the recording, lead configuration, filtered rhythm, trends and events of a rhythm ECG.
public class RhythmEcgReportModel implements IRhythmEcgReportModel
{
    private final Recording recording;
    private final ELeadConfiguration leadConfiguration;
    private final IImmutableSampleList2D filteredRhythm;
    private final List<IImmutableSampleList2D> trends;
    private final IEventList events;

    public RhythmEcgReportModel(Recording recording, ELeadConfiguration leadConfiguration, IImmutableSampleList2D filteredRhythm,
            List<? extends IImmutableSampleList2D> trends, IEventList events)
    {
        this.recording = recording;
        this.leadConfiguration = leadConfiguration;
        this.filteredRhythm = filteredRhythm;
        this.trends = trends == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(trends));
        this.events = events;
    }

    @Override
    public Recording getRecording()
    {
        return recording;
    }

    @Override
    public ELeadConfiguration getLeadConfiguration()
    {
        return leadConfiguration;
    }

    @Override
    public IImmutableSampleList2D getFilteredRhythmSampleList()
    {
        return filteredRhythm;
    }

    @Override
    public List<IImmutableSampleList2D> getTrendSampleLists()
    {
        return trends;
    }

    @Override
    public IEventList getEventList()
    {
        return events;
    }
}

package ch.schiller.recording.rescue.report;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.rescue.analyze.CCCycleProvider;
import ch.schiller.recording.rescue.analyze.CCIntervention;
import ch.schiller.recording.rescue.analyze.IRescueReportModel;

import java.util.Collections;

// Replacement for the missing library type ch.schiller.recording.rescue.report.RescueReportModel, written from its
// callers: the recording, ECG, events and resuscitation cycles of a rescue report with the compression limits.
public class RescueReportModel implements IRescueReportModel
{
    private final Recording recording;
    private final ELeadConfiguration leadConfiguration;
    private final IImmutableSampleList2D rhythm;
    private final IEventList events;
    private final CCIntervention intervention;
    private final int minCompRate;
    private final int maxCompRate;
    private final int minCompDepth;
    private final int maxCompDepth;

    /** From stored data: the cycles are found in its events. */
    public RescueReportModel(RescueData data, int minCompRate, int maxCompRate, int minCompDepth, int maxCompDepth)
    {
        this(data.getRecording(), data.getLeadConfig(), data.getRhythmSampleList(), data.getEventList(),
                CCCycleProvider.createIntervention(data.getEventList(),
                        data.getRecording() == null ? null : data.getRecording().getStartTime(), Collections.emptyList(),
                        Collections.emptyList()),
                minCompRate, maxCompRate, minCompDepth, maxCompDepth);
    }

    public RescueReportModel(Recording recording, ELeadConfiguration leadConfiguration, IImmutableSampleList2D rhythm, IEventList events,
            CCIntervention intervention, int minCompRate, int maxCompRate, int minCompDepth, int maxCompDepth)
    {
        this.recording = recording;
        this.leadConfiguration = leadConfiguration;
        this.rhythm = rhythm;
        this.events = events;
        this.intervention = intervention;
        this.minCompRate = minCompRate;
        this.maxCompRate = maxCompRate;
        this.minCompDepth = minCompDepth;
        this.maxCompDepth = maxCompDepth;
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
    public IImmutableSampleList2D getRhythmSampleList()
    {
        return rhythm;
    }

    @Override
    public IEventList getEventList()
    {
        return events;
    }

    @Override
    public CCIntervention getCCIntervention()
    {
        return intervention;
    }

    @Override
    public int getMinCompRateThreshold()
    {
        return minCompRate;
    }

    @Override
    public int getMaxCompRateThreshold()
    {
        return maxCompRate;
    }

    @Override
    public int getMinCompDepthThreshold()
    {
        return minCompDepth;
    }

    @Override
    public int getMaxCompDepthThreshold()
    {
        return maxCompDepth;
    }
}

package ch.schiller.recording.rescue.analyze;

import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.reporting.IReportDataModel;

import java.util.Arrays;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.IRescueReportModel, written from its
// callers: the data of a rescue report: the ECG, the events and the resuscitation cycles rated with the limits.
public interface IRescueReportModel extends IReportDataModel
{
    IImmutableSampleList2D getRhythmSampleList();

    IEventList getEventList();

    CCIntervention getCCIntervention();

    int getMinCompRateThreshold();

    int getMaxCompRateThreshold();

    int getMinCompDepthThreshold();

    int getMaxCompDepthThreshold();

    @Override
    default List<? extends ISampleList2D> getReportCurves()
    {
        return Arrays.asList(getRhythmSampleList());
    }
}

package ch.schiller.recording.rhythmecg.report;

import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.reporting.IReportDataModel;

import java.util.Arrays;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.rhythmecg.report.IRhythmEcgReportModel, written
// from its callers: the data of a rhythm ECG report.
public interface IRhythmEcgReportModel extends IReportDataModel
{
    IImmutableSampleList2D getFilteredRhythmSampleList();

    List<IImmutableSampleList2D> getTrendSampleLists();

    IEventList getEventList();

    @Override
    default List<? extends ISampleList2D> getReportCurves()
    {
        return Arrays.asList(getFilteredRhythmSampleList());
    }

    /** For a 10 s range format the 10 s of the rhythm around the range's marker. */
    @Override
    default List<? extends ISampleList2D> getReportCurves(String formatKey)
    {
        return Arrays.asList(IReportDataModel.getReportRange(getFilteredRhythmSampleList(), getEventList(), formatKey));
    }
}

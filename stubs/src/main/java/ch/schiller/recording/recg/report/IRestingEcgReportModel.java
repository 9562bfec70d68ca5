package ch.schiller.recording.recg.report;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.reporting.IReportDataModel;

import java.util.Arrays;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.recg.report.IRestingEcgReportModel, written from
// its callers: the data of a resting ECG report.
public interface IRestingEcgReportModel extends IReportDataModel
{
    IImmutableSampleList2D getFilteredRhythmSampleList();

    IImmutableSampleList2D getAverageSampleList();

    /** 10 s of the filtered rhythm from the given start (ms). */
    IImmutableSampleList2D getFilteredRhythm10sSampleList(int startTime);

    /** 10 s of the average beats from the given start (ms). */
    IImmutableSampleList2D getAverage10sSampleList(int startTime);

    IImmutableMeasurementSet getLatestMeasurementSet();

    @Override
    default IMeasurementSet getReportMeasurements()
    {
        return getLatestMeasurementSet();
    }

    @Override
    default List<? extends ISampleList2D> getReportCurves()
    {
        return Arrays.asList(getFilteredRhythmSampleList(), getAverageSampleList());
    }
}

package ch.schiller.recording.saecg.report;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.reporting.IReportDataModel;

import java.util.Arrays;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.saecg.report.ISaEcgReportModel, written from its
// callers: the data of a signal-averaged ECG report.
public interface ISaEcgReportModel extends IReportDataModel
{
    IImmutableSampleList2D getAverageSampleList();

    IImmutableSampleList2D getFilteredSampleList();

    IImmutableMeasurementSet getMeasurements();

    @Override
    default IMeasurementSet getReportMeasurements()
    {
        return getMeasurements();
    }

    @Override
    default List<? extends ISampleList2D> getReportCurves()
    {
        return Arrays.asList(getAverageSampleList(), getFilteredSampleList());
    }
}

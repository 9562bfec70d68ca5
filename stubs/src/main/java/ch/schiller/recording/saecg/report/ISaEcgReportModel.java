package ch.schiller.recording.saecg.report;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.reporting.IReportDataModel;

// Replacement for the missing library type ch.schiller.recording.saecg.report.ISaEcgReportModel, written from its
// callers: the data of a signal-averaged ECG report.
public interface ISaEcgReportModel extends IReportDataModel
{
    IImmutableSampleList2D getAverageSampleList();

    IImmutableSampleList2D getFilteredSampleList();

    IImmutableMeasurementSet getMeasurements();
}

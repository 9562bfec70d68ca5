package ch.schiller.recording.saecg.report;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.saecg.analyze.SaEcgMeasurementNode;

// Replacement for the missing library type ch.schiller.recording.saecg.report.SaEcgReportModel, written from its
// callers: the recording, averaged and filtered leads and measurements of a signal-averaged ECG report.
public class SaEcgReportModel implements ISaEcgReportModel
{
    private final Recording recording;
    private final ELeadConfiguration leadConfiguration;
    private final IImmutableSampleList2D average;
    private final IImmutableSampleList2D filtered;
    private final IImmutableMeasurementSet measurements;

    /** From stored data: the filtered leads and missing measurements are computed from the averages. */
    public SaEcgReportModel(SaEcgData data)
    {
        this.recording = data.getRecording();
        this.leadConfiguration = data.getLeadConfig();
        this.average = data.getAverageSampleList();
        final SaEcgMeasurementNode.Result result = SaEcgMeasurementNode.measure(average);
        this.filtered = result == null ? null : result.getFiltered();
        final IImmutableMeasurementSet stored = data.getMeasurementMap();
        this.measurements = stored != null && stored.size() > 0 || result == null ? stored : result.getMeasurements();
    }

    public SaEcgReportModel(Recording recording, ELeadConfiguration leadConfiguration, IImmutableSampleList2D average,
            IImmutableSampleList2D filtered, IImmutableMeasurementSet measurements)
    {
        this.recording = recording;
        this.leadConfiguration = leadConfiguration;
        this.average = average;
        this.filtered = filtered;
        this.measurements = measurements;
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
    public IImmutableSampleList2D getAverageSampleList()
    {
        return average;
    }

    @Override
    public IImmutableSampleList2D getFilteredSampleList()
    {
        return filtered;
    }

    @Override
    public IImmutableMeasurementSet getMeasurements()
    {
        return measurements;
    }
}

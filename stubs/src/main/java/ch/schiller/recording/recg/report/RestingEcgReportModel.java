package ch.schiller.recording.recg.report;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.ecg.pdms.model.Recording;

// Replacement for the missing library type ch.schiller.recording.recg.report.RestingEcgReportModel, written from its
// callers: the recording, lead configuration, filtered rhythm, average beats and measurements of a resting ECG.
public class RestingEcgReportModel implements IRestingEcgReportModel
{
    private static final int SECTION_MS = 10_000;

    private final Recording recording;
    private final ELeadConfiguration leadConfiguration;
    private final IImmutableSampleList2D filteredRhythm;
    private final IImmutableSampleList2D average;
    private final IImmutableMeasurementSet measurements;

    public RestingEcgReportModel(Recording recording, ELeadConfiguration leadConfiguration, IImmutableSampleList2D filteredRhythm,
            IImmutableSampleList2D average, IImmutableMeasurementSet measurements)
    {
        this.recording = recording;
        this.leadConfiguration = leadConfiguration;
        this.filteredRhythm = filteredRhythm;
        this.average = average;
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
    public IImmutableSampleList2D getFilteredRhythmSampleList()
    {
        return filteredRhythm;
    }

    @Override
    public IImmutableSampleList2D getAverageSampleList()
    {
        return average;
    }

    @Override
    public IImmutableSampleList2D getFilteredRhythm10sSampleList(int startTime)
    {
        return section(filteredRhythm, startTime);
    }

    @Override
    public IImmutableSampleList2D getAverage10sSampleList(int startTime)
    {
        return section(average, startTime);
    }

    @Override
    public IImmutableMeasurementSet getLatestMeasurementSet()
    {
        return measurements;
    }

    static IImmutableSampleList2D section(IImmutableSampleList2D samples, int startTime)
    {
        if (samples == null)
        {
            return null;
        }
        final double hertz = samples.getMetaData().getSamplingFrequency().getHertz();
        final int offset = Math.min(samples.getSampleCount(), (int) Math.round(startTime * hertz / 1000.0));
        final int count = Math.min(samples.getSampleCount() - offset, (int) Math.round(SECTION_MS * hertz / 1000.0));
        return new SampleList2DView(samples, offset, count);
    }
}

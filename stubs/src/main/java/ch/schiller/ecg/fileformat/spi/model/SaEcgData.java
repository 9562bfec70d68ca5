package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.SaEcgData, written from
// its callers: a signal-averaged ECG: the rhythm it was averaged from, the averaged X, Y and Z beats
// and the late potential measurements.
public class SaEcgData extends RecordingData
{
    private static final long serialVersionUID = 1L;
    private static final ERecordingType TYPE = ERecordingType.valueOf("SaECG");

    private IImmutableSampleList2D rhythmSampleList;
    private IImmutableSampleList2D averageSampleList;
    private IImmutableMeasurementSet measurementMap = MeasurementUtils.EMPTY_SET;

    public SaEcgData()
    {
    }

    @Override
    public ERecordingType getRecordingType()
    {
        return TYPE;
    }

    public IImmutableSampleList2D getRhythmSampleList()
    {
        return rhythmSampleList;
    }

    public void setRhythmSampleList(final IImmutableSampleList2D rhythmSampleList)
    {
        this.rhythmSampleList = rhythmSampleList;
    }

    public IImmutableSampleList2D getAverageSampleList()
    {
        return averageSampleList;
    }

    public void setAverageSampleList(final IImmutableSampleList2D averageSampleList)
    {
        this.averageSampleList = averageSampleList;
    }

    public IImmutableMeasurementSet getMeasurementMap()
    {
        return measurementMap;
    }

    public void setMeasurementMap(final IImmutableMeasurementSet measurementMap)
    {
        this.measurementMap = measurementMap;
    }
}

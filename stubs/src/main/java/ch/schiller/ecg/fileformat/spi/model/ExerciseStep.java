package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.io.Serializable;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.ExerciseStep, written
// from its callers: what is kept of one stage of an exercise test: its rhythm strip, its average
// beats and their measurements.
public class ExerciseStep implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final IImmutableSampleList2D rhythmSampleList;
    private final IImmutableSampleList2D averageSampleList;
    private IImmutableMeasurementSet measurementMap = MeasurementUtils.EMPTY_SET;

    public ExerciseStep(final IImmutableSampleList2D rhythmSampleList, final IImmutableSampleList2D averageSampleList)
    {
        this.rhythmSampleList = rhythmSampleList;
        this.averageSampleList = averageSampleList;
    }

    public IImmutableSampleList2D getRhythmSampleList()
    {
        return rhythmSampleList;
    }

    public IImmutableSampleList2D getAverageSampleList()
    {
        return averageSampleList;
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

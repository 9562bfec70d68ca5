package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.io.Serializable;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.ExerciseReference,
// written from its callers: reference average beats of an exercise test (e.g. before stress, at
// maximal ST change), taken at a time after the start, with their measurements.
public class ExerciseReference implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int timestamp;
    private final IImmutableSampleList2D averageSampleList;
    private final IImmutableMeasurementSet measurementMap;

    public ExerciseReference(final int timestamp, final IImmutableSampleList2D averageSampleList,
                             final IImmutableMeasurementSet measurementMap)
    {
        this.timestamp = timestamp;
        this.averageSampleList = averageSampleList;
        this.measurementMap = measurementMap == null ? MeasurementUtils.EMPTY_SET : measurementMap;
    }

    /** Milliseconds after the recording start. */
    public int getTimestamp()
    {
        return timestamp;
    }

    public IImmutableSampleList2D getAverageSampleList()
    {
        return averageSampleList;
    }

    public IImmutableMeasurementSet getMeasurementMap()
    {
        return measurementMap;
    }
}

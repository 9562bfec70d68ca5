package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EJPoint;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.ExerciseStep, written
// from its callers: what is kept of one stage of an exercise test: its rhythm strip, its average
// beats and their measurements at each J point.
public class ExerciseStep implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final IImmutableSampleList2D rhythmSampleList;
    private final IImmutableSampleList2D averageSampleList;
    private HashMap<EJPoint, IImmutableMeasurementSet> measurementMap = new HashMap<>();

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

    /** The measurements by the J point they were taken at. */
    public Map<EJPoint, IImmutableMeasurementSet> getMeasurementMap()
    {
        return Collections.unmodifiableMap(measurementMap);
    }

    public void setMeasurementMap(final Map<EJPoint, IImmutableMeasurementSet> measurementMap)
    {
        this.measurementMap = measurementMap == null ? new HashMap<>() : new HashMap<>(measurementMap);
    }
}

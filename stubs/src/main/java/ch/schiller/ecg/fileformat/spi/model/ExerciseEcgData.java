package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData,
// written from its callers: an exercise ECG: rhythm, trends, events, overall measurements, the
// stages by number and the reference beats.
public class ExerciseEcgData extends RecordingData
{
    private static final long serialVersionUID = 1L;
    private static final ERecordingType TYPE = ERecordingType.valueOf("ExerciseECG");

    private IImmutableSampleList2D rhythmSampleList;
    private List<IImmutableSampleList2D> trendSampleLists = new ArrayList<>();
    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;
    private IImmutableMeasurementSet measurementMap = MeasurementUtils.EMPTY_SET;
    private SortedMap<Integer, ExerciseStep> stepMap = new TreeMap<>();
    private HashMap<EExerciseReferenceType, ExerciseReference> referenceMap = new HashMap<>();

    public ExerciseEcgData()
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

    public List<IImmutableSampleList2D> getTrendSampleLists()
    {
        return Collections.unmodifiableList(trendSampleLists);
    }

    public void setTrendSampleLists(final List<IImmutableSampleList2D> trendSampleLists)
    {
        this.trendSampleLists = new ArrayList<>(trendSampleLists);
    }

    public IEventList getEventList()
    {
        return eventList;
    }

    public void setEventList(final IEventList eventList)
    {
        this.eventList = eventList;
    }

    public IImmutableMeasurementSet getMeasurementMap()
    {
        return measurementMap;
    }

    public void setMeasurementMap(final IImmutableMeasurementSet measurementMap)
    {
        this.measurementMap = measurementMap;
    }

    public SortedMap<Integer, ExerciseStep> getStepMap()
    {
        return Collections.unmodifiableSortedMap(stepMap);
    }

    public void setStepMap(final SortedMap<Integer, ExerciseStep> stepMap)
    {
        this.stepMap = new TreeMap<>(stepMap);
    }

    public Map<EExerciseReferenceType, ExerciseReference> getReferenceMap()
    {
        return Collections.unmodifiableMap(referenceMap);
    }

    public void setReferenceMap(final Map<EExerciseReferenceType, ExerciseReference> referenceMap)
    {
        this.referenceMap = new HashMap<>(referenceMap);
    }
}

package ch.schiller.recording.exercise.report;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.Recording;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

// Replacement for the missing library type ch.schiller.recording.exercise.report.ExerciseEcgReportModel, written from its
// callers: the data of an exercise ECG report as given.
public class ExerciseEcgReportModel implements IExerciseEcgReportModel
{
    private final Recording recording;
    private final ELeadConfiguration leadConfiguration;
    private final IImmutableSampleList2D filteredRhythmSampleList;
    private final List<IImmutableSampleList2D> trendSampleLists;
    private final IEventList eventList;
    private final Map<EJPoint, IImmutableMeasurementSet> measurementMap;
    private final SortedMap<Integer, ExerciseStep> stepMap;
    private final Map<EExerciseReferenceType, ExerciseReference> referenceMap;

    public ExerciseEcgReportModel(Recording recording, ELeadConfiguration leadConfiguration, IImmutableSampleList2D filteredRhythmSampleList,
        List<IImmutableSampleList2D> trendSampleLists, IEventList eventList, Map<EJPoint, IImmutableMeasurementSet> measurementMap,
        SortedMap<Integer, ExerciseStep> stepMap, Map<EExerciseReferenceType, ExerciseReference> referenceMap)
    {
        this.recording = recording;
        this.leadConfiguration = leadConfiguration;
        this.filteredRhythmSampleList = filteredRhythmSampleList;
        this.trendSampleLists = trendSampleLists == null ? List.of() : Collections.unmodifiableList(trendSampleLists);
        this.eventList = eventList;
        this.measurementMap = measurementMap == null ? Map.of() : measurementMap;
        this.stepMap = stepMap == null ? new TreeMap<>() : stepMap;
        this.referenceMap = referenceMap == null ? Map.of() : referenceMap;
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
        return filteredRhythmSampleList;
    }

    @Override
    public List<IImmutableSampleList2D> getTrendSampleLists()
    {
        return trendSampleLists;
    }

    @Override
    public IEventList getEventList()
    {
        return eventList;
    }

    @Override
    public Map<EJPoint, IImmutableMeasurementSet> getMeasurementMap()
    {
        return measurementMap;
    }

    @Override
    public SortedMap<Integer, ExerciseStep> getStepMap()
    {
        return stepMap;
    }

    @Override
    public Map<EExerciseReferenceType, ExerciseReference> getReferenceMap()
    {
        return referenceMap;
    }
}

package ch.schiller.recording.exercise.report;

import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.reporting.IReportDataModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

// Replacement for the missing library type ch.schiller.recording.exercise.report.IExerciseEcgReportModel, written from its
// callers: the data of an exercise ECG report.
public interface IExerciseEcgReportModel extends IReportDataModel
{
    IImmutableSampleList2D getFilteredRhythmSampleList();

    List<IImmutableSampleList2D> getTrendSampleLists();

    IEventList getEventList();

    IImmutableMeasurementSet getMeasurementMap();

    SortedMap<Integer, ExerciseStep> getStepMap();

    Map<EExerciseReferenceType, ExerciseReference> getReferenceMap();

    @Override
    default IMeasurementSet getReportMeasurements()
    {
        return getMeasurementMap();
    }

    @Override
    default List<? extends ISampleList2D> getReportCurves()
    {
        return Arrays.asList(getFilteredRhythmSampleList());
    }

    /** For a 10 s range format the 10 s of the rhythm around the range's marker. */
    @Override
    default List<? extends ISampleList2D> getReportCurves(String formatKey)
    {
        return Arrays.asList(IReportDataModel.getReportRange(getFilteredRhythmSampleList(), getEventList(), formatKey));
    }
}

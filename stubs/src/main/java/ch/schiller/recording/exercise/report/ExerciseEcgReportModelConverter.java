package ch.schiller.recording.exercise.report;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.exercise.IExerciseEcgModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

// Replacement for the missing library type ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter, written
// from its callers: makes the report data of an exercise model, with the recording (and its visit and patient) given by
// the load function, or else built from the model.
public class ExerciseEcgReportModelConverter
{
    private Function<? super IExerciseEcgModel, Recording> loadRecordingFunction;

    public ExerciseEcgReportModelConverter withLoadRecordingFunction(Function<? super IExerciseEcgModel, Recording> function)
    {
        this.loadRecordingFunction = function;
        return this;
    }

    public IExerciseEcgReportModel convert(IExerciseEcgModel model)
    {
        final Recording recording = loadRecordingFunction == null ? createRecording(model) : loadRecordingFunction.apply(model);
        model.fillInterpretationDataWithModel(recording);
        final Map<EJPoint, IImmutableMeasurementSet> measurements = new EnumMap<>(EJPoint.class);
        if (model.jPointProperty().get() != null && model.measurementsProperty().get() != null)
        {
            measurements.put(model.jPointProperty().get(), model.measurementsProperty().get());
        }
        final IImmutableSampleList2D rhythm = model.filteredRhythmSampleDataProperty().get() != null
            ? model.filteredRhythmSampleDataProperty().get() : model.rhythmSampleDataProperty().get();
        return new ExerciseEcgReportModel(recording, model.leadconfigProperty().get(), rhythm, new ArrayList<>(model.getTrendSampleLists()),
            model.latestEventListProperty().get(), measurements, model.stepMapProperty().get(), model.referencesProperty().get());
    }

    private static Recording createRecording(IExerciseEcgModel model)
    {
        final Recording recording = model.fillRecordingDataWithModel(new Recording());
        final Visit visit = model.fillVisitDataWithModel(new Visit());
        visit.addRecording(recording);
        final Patient patient = model.fillPatientDataWithModel(new Patient());
        patient.addVisit(visit);
        return recording;
    }
}

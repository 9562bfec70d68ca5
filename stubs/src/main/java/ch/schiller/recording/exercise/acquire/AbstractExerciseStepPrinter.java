package ch.schiller.recording.exercise.acquire;

import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModel;
import ch.schiller.recording.exercise.report.IExerciseEcgReportModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.AbstractExerciseStepPrinter, written
// from its callers: the printout of the stage just ended, made from the running test (the last 10 s of rhythm, their
// average beat and measurements) and the patient of the recorder.
public abstract class AbstractExerciseStepPrinter
{
    /** Prints the current stage. */
    public abstract void print();

    /** The format of the stage printout; null when stage printouts are switched off. */
    public abstract IReportFormat getStepPrintoutFormat();

    protected abstract ReportConfig createReportConfig(IExerciseEcgReportModel reportModel);

    /** The report data: the recorder's patient, visit and recording with the stage data of the running test. */
    protected IExerciseEcgReportModel createReportModel(ExerciseEcgAcquireModel acquireModel, IExerciseEcgModel recorderModel)
    {
        final Recording recording = recorderModel.fillRecordingDataWithModel(new Recording());
        final Visit visit = recorderModel.fillVisitDataWithModel(new Visit());
        visit.addRecording(recording);
        final Patient patient = recorderModel.fillPatientDataWithModel(new Patient());
        patient.addVisit(visit);
        final IMutableEventList events = acquireModel.getEvents().cloneMutable();
        final IImmutableMeasurementSet measurements = acquireModel.last10sMeasurementsProperty().get();
        final Map<EExerciseReferenceType, ExerciseReference> references = new EnumMap<>(EExerciseReferenceType.class);
        if (acquireModel.referenceAverageProperty().get() != null)
        {
            references.put(EExerciseReferenceType.Rest, new ExerciseReference(0, acquireModel.referenceAverageProperty().get(), null));
        }
        return new ExerciseEcgReportModel(recording, acquireModel.leadConfigurationProperty().get(), acquireModel.last10sRhythmProperty().get(),
            new ArrayList<>(acquireModel.getTrendSampleLists()), events, measurements, createStepMap(acquireModel, events), references);
    }

    /** The stages to print; the current one. */
    protected SortedMap<Integer, ExerciseStep> createStepMap(ExerciseEcgAcquireModel acquireModel, IMutableEventList eventList)
    {
        return createSingleStepMap(acquireModel, eventList);
    }

    /** The current stage alone, made from the last 10 s, keyed by the time of the test (ms). */
    protected SortedMap<Integer, ExerciseStep> createSingleStepMap(ExerciseEcgAcquireModel acquireModel, IMutableEventList eventList)
    {
        final SortedMap<Integer, ExerciseStep> stepMap = new TreeMap<>();
        if (acquireModel.last10sRhythmProperty().get() == null || acquireModel.last10sAverageProperty().get() == null)
        {
            return stepMap;
        }
        final ExerciseStep step = new ExerciseStep(acquireModel.last10sRhythmProperty().get(), acquireModel.last10sAverageProperty().get());
        step.setMeasurementMap(acquireModel.last10sMeasurementsProperty().get());
        stepMap.put((int) acquireModel.testDurationProperty().get().toMillis(), step);
        return stepMap;
    }
}

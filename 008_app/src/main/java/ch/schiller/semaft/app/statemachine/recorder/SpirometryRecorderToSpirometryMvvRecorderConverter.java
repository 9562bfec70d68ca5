/*
 * Prepares the MVV recorder from the general spirometry recorder, choosing between two cases by
 * the input's preData. If preData is set, the input model's patient, visit and recording values
 * are written into that pre data's objects, and the MVV model is filled from it as a post step. If
 * preData is null, new objects are filled from the input and passed on as a pre step. Either way
 * the target is reset and gets the input's visit list first.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class SpirometryRecorderToSpirometryMvvRecorderConverter
        implements IActivityModelConverter<SpirometryRecorderModel, SpirometryMvvRecorderModel> {

    @Override
    public void convert(SpirometryRecorderModel inputDataModel, SpirometryMvvRecorderModel outputDataModel) {
        // first rest all models
        outputDataModel.reset();
        // Copied after the reset so the visit list survives.
        outputDataModel.getVisits().setAll(inputDataModel.getVisits());

        SpirometryData dataPre = inputDataModel.preData().get();
        // Example: when preData holds an earlier recording, this branch yields a Post_MVV step. It
        // then sets preData to null, so the next call goes to the else branch and yields Pre_MVV.
        if (dataPre != null) {
            // Then this is a pre-operation Spirometry set
            inputDataModel.recordingUUIDProperty().set(dataPre.getRecording().getId());

            // - transfer the patient data
            inputDataModel.fillPatientDataWithModel(dataPre.getRecording().getVisit().getPatient());

            // - transfer visit data
            inputDataModel.fillVisitDataWithModel(dataPre.getRecording().getVisit());

            // - transfer recording data
            inputDataModel.fillRecordingDataWithModel(dataPre.getRecording());

            // The input model has just written its current values into the pre recording's
            // patient, visit and recording objects. The MVV model is filled from that updated
            // data, and the input's recording id now equals the pre recording's id.
            outputDataModel.fillModelWithSpirometryData(dataPre);
            // Set after the fill, so the step is always Post_MVV on this branch.
            outputDataModel.stepTypeProperty().set(ESpirometryStepType.Post_MVV);

            // reset
            inputDataModel.preData().set(null);

        } else {
            // This is a new recording

            // - transfer the patient data
            Patient patient = inputDataModel.fillPatientDataWithModel(new Patient());
            // New recording: patient, visit and recording are each built into a fresh object from
            // the input and then copied into the target.
            outputDataModel.fillModelWithPatientData(patient);

            // - transfer visit data
            Visit visit = inputDataModel.fillVisitDataWithModel(new Visit());
            outputDataModel.fillModelWithVisitData(visit);

            // - transfer recording data
            Recording recording = inputDataModel.fillRecordingDataWithModel(new Recording());
            outputDataModel.fillModelWithRecordingData(recording);

            // Pass on the events
            outputDataModel.eventsProperty().set(inputDataModel.createEventList());
            // Only this branch passes on the event list. The step type is set to Pre_MVV last.
            outputDataModel.stepTypeProperty().set(ESpirometryStepType.Pre_MVV);
        }

    }
}

/*
 * Moves state from the general spirometry recorder model into the SVC recorder model. The path
 * depends on whether a pre-measurement record is held in preData. With one present, the input
 * model is refreshed from that record's recording, visit and patient, and the output is filled
 * from the record and marked as the post step. Without one, the output gets new patient, visit and
 * recording objects filled from the input, plus its event list, and is marked as the pre step.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class SpirometryRecorderToSpirometrySvcRecorderConverter implements IActivityModelConverter<SpirometryRecorderModel, SpirometrySvcRecorderModel>
{

    @Override
    public void convert(SpirometryRecorderModel inputDataModel, SpirometrySvcRecorderModel outputDataModel)
    {
        // The target is reset before anything is copied in, so both branches start from the reset
        // state.
        outputDataModel.reset();
        outputDataModel.getVisits().setAll(inputDataModel.getVisits());

        SpirometryData spirometryData = inputDataModel.preData().get();
        if (spirometryData != null)
        {
            // The recording id goes into the input model, not the output. The
            // getRecording().getVisit().getPatient() chain needs a non-null recording and visit.
            inputDataModel.recordingUUIDProperty().set(spirometryData.getRecording().getId());

            inputDataModel.fillPatientDataWithModel(spirometryData.getRecording().getVisit().getPatient());
            inputDataModel.fillVisitDataWithModel(spirometryData.getRecording().getVisit());
            inputDataModel.fillRecordingDataWithModel(spirometryData.getRecording());

            outputDataModel.fillModelWithSpirometryData(spirometryData);

            outputDataModel.stepTypeProperty().set(ESpirometryStepType.Post_SVC);

            // Clearing preData makes a second convert call take the else branch instead of reusing
            // this record.
            inputDataModel.preData().set(null);
        }
        else
        {
            // Each new empty entity is filled from the input, and the returned value goes straight
            // into the matching output fill method.
            outputDataModel.fillModelWithPatientData(inputDataModel.fillPatientDataWithModel(new Patient()));
            outputDataModel.fillModelWithVisitData(inputDataModel.fillVisitDataWithModel(new Visit()));
            outputDataModel.fillModelWithRecordingData(inputDataModel.fillRecordingDataWithModel(new Recording()));
            outputDataModel.eventsProperty().set(inputDataModel.createEventList());
            outputDataModel.stepTypeProperty().set(ESpirometryStepType.Pre_SVC);
        }
    }
}

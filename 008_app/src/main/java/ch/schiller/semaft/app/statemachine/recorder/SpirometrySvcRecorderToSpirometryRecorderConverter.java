/*
 * Carries state back from the SVC recorder model into the general spirometry recorder model. The
 * visit list is replaced wholesale, and patient, visit and recording data each pass through a new
 * empty object filled from the input before the output reads it.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class SpirometrySvcRecorderToSpirometryRecorderConverter implements IActivityModelConverter<SpirometrySvcRecorderModel, SpirometryRecorderModel>
{

    @Override
    public void convert(SpirometrySvcRecorderModel inputDataModel, SpirometryRecorderModel outputDataModel)
    {
        // Unlike the opposite direction, the target is not reset first, so any state these fill
        // calls do not cover keeps its previous value.
        outputDataModel.getVisits().setAll(inputDataModel.getVisits());
        outputDataModel.fillModelWithPatientData(inputDataModel.fillPatientDataWithModel(new Patient()));
        outputDataModel.fillModelWithVisitData(inputDataModel.fillVisitDataWithModel(new Visit()));
        outputDataModel.fillModelWithRecordingData(inputDataModel.fillRecordingDataWithModel(new Recording()));
    }
}

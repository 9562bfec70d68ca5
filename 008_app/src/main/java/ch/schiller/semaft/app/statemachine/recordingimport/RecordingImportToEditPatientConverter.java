package ch.schiller.semaft.app.statemachine.recordingimport;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportModel;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RecordingImportToEditPatientConverter implements IActivityModelConverter<RecordingImportModel, EditPatientModel>
{
    @Override
    public void convert(RecordingImportModel inputDataModel, EditPatientModel outputDataModel)
    {
        // This throws ClassCastException if the property holds anything but a Patient. A null
        // value passes through unchanged.
        outputDataModel.fillModelWithPatientData(inputDataModel.patientProperty().get());
    }
}

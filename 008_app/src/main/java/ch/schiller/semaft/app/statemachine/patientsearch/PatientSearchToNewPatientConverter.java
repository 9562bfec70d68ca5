package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Starts the patient form from a blank Patient; nothing from the search is carried over.
 */
public class PatientSearchToNewPatientConverter implements IActivityModelConverter<PatientSearchModel, IPatientModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, IPatientModel outputDataModel) {
        outputDataModel.fillModelWithPatientData(new Patient()); // fill with empty and null values
        // Marks the new patient as a SemaClient source, the same flag a freshly created visit
        // gets.
        outputDataModel.patientDatasourceProperty().set(EDataSourceFlag.SemaClient.intValue());
    }
}

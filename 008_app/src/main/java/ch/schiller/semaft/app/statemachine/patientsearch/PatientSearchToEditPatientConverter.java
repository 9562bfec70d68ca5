/*
 * Fills the edit-patient model with the patient selected in the patient search. The search model
 * is left unchanged, unlike the converters that clear the values they hand on.
 */
package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class PatientSearchToEditPatientConverter implements IActivityModelConverter<PatientSearchModel, EditPatientModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, EditPatientModel outputDataModel) {
        outputDataModel.fillModelWithPatientData(inputDataModel.patientProperty().get());
    }
}

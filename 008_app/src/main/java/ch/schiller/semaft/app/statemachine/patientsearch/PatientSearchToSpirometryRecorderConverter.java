/*
 * Prepares a spirometry recorder model for the patient selected in the patient search. After a
 * reset it fills the patient data, the visit list and the visit data, then height, weight,
 * pacemaker and age taken from the patient.
 */
package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class PatientSearchToSpirometryRecorderConverter implements IActivityModelConverter<PatientSearchModel, SpirometryRecorderModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, SpirometryRecorderModel outputDataModel) {
        outputDataModel.reset();

        Patient patient = inputDataModel.patientProperty().get();
        outputDataModel.fillModelWithPatientData(patient);

        // When a predefined visit is set, it becomes the only listed visit and is consumed here.
        // Otherwise the list holds every visit of the patient.
        if(inputDataModel.predefinedVisitProperty().get() == null) {
            outputDataModel.getVisits().setAll(patient.getVisits());
        } else {
            outputDataModel.getVisits().setAll(inputDataModel.predefinedVisitProperty().get());
            inputDataModel.predefinedVisitProperty().set(null);
        }

        outputDataModel.fillModelWithVisitData(VisitHelper.getNewestVisit(outputDataModel.getVisits()));

        outputDataModel.recordingHeightProperty().set(patient.getHeight());
        outputDataModel.recordingWeightProperty().set(patient.getWeight());
        outputDataModel.recordingPacemakerProperty().set(patient.getPacemaker());
        // Age is computed from the output model's date of birth as the patient fill left it.
        outputDataModel.ageProperty().set(AgeCalculator.calculateAge(outputDataModel.dateOfBirthProperty().get(), null));
    }
}

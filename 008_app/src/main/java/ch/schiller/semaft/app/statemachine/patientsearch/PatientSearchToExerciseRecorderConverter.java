/*
 * Prepares an exercise recorder model for the patient selected in the patient search. After a
 * reset it fills the patient data and picks the visit list. It then fills the visit data from the
 * first visit under VisitHelper's ordering, and copies height, weight, pacemaker, age and exercise
 * type.
 */
package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.exercise.acquire.ExerciseRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class PatientSearchToExerciseRecorderConverter implements IActivityModelConverter<PatientSearchModel, ExerciseRecorderModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, ExerciseRecorderModel outputDataModel) {
        // Runs before any fill so that the values set below are not overwritten by the reset.
        outputDataModel.reset();

        Patient patient = inputDataModel.patientProperty().get();
        outputDataModel.fillModelWithPatientData(patient);

        // A predefined visit replaces the patient's own visit list. It is cleared here, so it
        // applies to one conversion only.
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
        outputDataModel.ageProperty().set(AgeCalculator.calculateAge(outputDataModel.dateOfBirthProperty().get(), null));

        outputDataModel.exerciseTypeProperty().set(inputDataModel.exerciseTypeProperty().get());
    }
}

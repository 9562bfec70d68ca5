/*
 * Prepares a resting recorder model for the patient selected in the patient search. It resets the
 * model, then fills patient data, the visit list and visit data. It then sets recording height,
 * weight, pacemaker and age, and the allowed recording type, which is then set back to Unknown in
 * the search model.
 */
package ch.schiller.semaft.app.statemachine.patientsearch;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class PatientSearchToRestingRecorderConverter implements IActivityModelConverter<PatientSearchModel, RestingRecorderModel> {

    @Override
    public void convert(PatientSearchModel inputDataModel, RestingRecorderModel outputDataModel) {
        outputDataModel.reset();

        Patient patient = inputDataModel.patientProperty().get();
        outputDataModel.fillModelWithPatientData(patient);

        // Without a predefined visit, all of the patient's visits are listed. With one, only that
        // visit is listed, and the property is cleared so a later conversion falls back to the
        // patient's visits.
        if(inputDataModel.predefinedVisitProperty().get() == null) {
            outputDataModel.getVisits().setAll(patient.getVisits());
        } else {
            outputDataModel.getVisits().setAll(inputDataModel.predefinedVisitProperty().get());
            inputDataModel.predefinedVisitProperty().set(null);
        }

        // If the list is empty, VisitHelper returns a new Visit instead.
        outputDataModel.fillModelWithVisitData(VisitHelper.getNewestVisit(outputDataModel.getVisits()));

        outputDataModel.recordingHeightProperty().set(patient.getHeight());
        outputDataModel.recordingWeightProperty().set(patient.getWeight());
        outputDataModel.recordingPacemakerProperty().set(patient.getPacemaker());
        outputDataModel.ageProperty().set(AgeCalculator.calculateAge(outputDataModel.dateOfBirthProperty().get(), null));

        outputDataModel.allowedRecordingTypeProperty().set(inputDataModel.allowedRecordingTypeProperty().get());
        inputDataModel.allowedRecordingTypeProperty().set(ERecordingType.Unknown);
    }
}

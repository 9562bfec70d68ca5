/*
 * Fills a spirometry recorder model from the visit held by the parameter-start model. It copies
 * the patient data and the visit data, with the visit's id cleared, then sets the recording
 * height, weight, pacemaker and age from that patient.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class ParamStartToSpirometryRecorderConverter implements IActivityModelConverter<ParameterStartModel, SpirometryRecorderModel> {

    @Override
    public void convert(ParameterStartModel inputDataModel, SpirometryRecorderModel outputDataModel) {
        Patient patient = inputDataModel.performVisitProperty().get().getPatient();
        outputDataModel.fillModelWithPatientData(patient);

        Visit visit = inputDataModel.performVisitProperty().get();
        // The id is cleared on the Visit object that the input property still holds, not on a
        // copy.
        visit.setId(null);
        outputDataModel.fillModelWithVisitData(visit);

        outputDataModel.recordingHeightProperty().set(patient.getHeight());
        outputDataModel.recordingWeightProperty().set(patient.getWeight());
        outputDataModel.recordingPacemakerProperty().set(patient.getPacemaker());
        // Reads the output model's date of birth, so this line stays after the patient fill.
        outputDataModel.ageProperty().set(AgeCalculator.calculateAge(outputDataModel.dateOfBirthProperty().get(), null));
    }
}

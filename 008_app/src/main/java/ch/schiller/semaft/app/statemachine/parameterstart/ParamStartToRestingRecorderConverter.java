/*
 * Fills a resting recorder model from the visit held by the parameter-start model. It copies the
 * patient data and the visit data, with the visit's id cleared, then sets the recording height,
 * weight, pacemaker and age from that patient, and passes on the allowed recording type.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class ParamStartToRestingRecorderConverter implements IActivityModelConverter<ParameterStartModel, RestingRecorderModel> {

    @Override
    public void convert(ParameterStartModel inputDataModel, RestingRecorderModel outputDataModel) {
        Patient patient = inputDataModel.performVisitProperty().get().getPatient();
        outputDataModel.fillModelWithPatientData(patient);

        Visit visit = inputDataModel.performVisitProperty().get();
        // This clears the id on the same Visit object that the input property holds, so the input
        // model's visit also loses its id.
        visit.setId(null);
        outputDataModel.fillModelWithVisitData(visit);

        outputDataModel.recordingHeightProperty().set(patient.getHeight());
        outputDataModel.recordingWeightProperty().set(patient.getWeight());
        outputDataModel.recordingPacemakerProperty().set(patient.getPacemaker());
        // Age is read from the output model's date of birth, so this line must run after the
        // patient fill.
        outputDataModel.ageProperty().set(AgeCalculator.calculateAge(outputDataModel.dateOfBirthProperty().get(), null));

        outputDataModel.allowedRecordingTypeProperty().set(inputDataModel.recordingTypeProperty().get());
    }
}

/*
 * Prepares the exercise recorder model for a new recording from the visit chosen in the parameter
 * start model. It sets patient and visit data, the patient's height, weight and pacemaker values,
 * a computed age and the exercise type.
 */
package ch.schiller.semaft.app.statemachine.parameterstart;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.recording.exercise.acquire.ExerciseRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link ParameterStartModel} to a
 * {@link ExerciseRecorderModel}.
 */
public class ParamStartToExerciseRecorderConverter
		implements IActivityModelConverter<ParameterStartModel, ExerciseRecorderModel> {

	@Override
	public void convert(ParameterStartModel inputDataModel, ExerciseRecorderModel outputDataModel) {
		Patient patient = inputDataModel.performVisitProperty().get().getPatient();
		outputDataModel.fillModelWithPatientData(patient);
		Visit visit = inputDataModel.performVisitProperty().get();
		// The id is cleared on the object returned by performVisitProperty, not on a copy made
		// here, so the start model's visit loses its id too.
		visit.setId(null); // remove the visit id
		outputDataModel.fillModelWithVisitData(visit);
		outputDataModel.recordingHeightProperty().set(patient.getHeight());
		outputDataModel.recordingWeightProperty().set(patient.getWeight());
		outputDataModel.recordingPacemakerProperty().set(patient.getPacemaker());
		// The date of birth is read from the output model, not from the patient, so the age
		// depends on what the fill calls above left there.
		outputDataModel.ageProperty().set(AgeCalculator.calculateAge(outputDataModel.dateOfBirthProperty().get(), null));
		outputDataModel.exerciseTypeProperty().set(inputDataModel.exerciseTypeProperty().get());
	}
}

/*
 * Prepares the exercise ECG acquisition model from the general recorder model. The target is reset
 * first, then patient, visit and recording data are copied in that order. The recording type is
 * forced to exercise ECG, and patient-derived values plus the exercise type are set afterward.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.semaft.activity.recorder.RecorderModel;
import ch.schiller.semaft.activity.recording.exercise.acquire.ExerciseRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RecorderToExerciseRecorderConverter
		implements IActivityModelConverter<RecorderModel, ExerciseRecorderModel> {

	@Override
	public void convert(RecorderModel inputDataModel, ExerciseRecorderModel outputDataModel) {
		// first rest all models
		outputDataModel.reset();

		// then transfer all needed data

		// - transfer the patient data
		Patient patient = inputDataModel.patientProperty().get();
		outputDataModel.fillModelWithPatientData(patient);

		// - transfer visit data
		Visit visit = inputDataModel.visitProperty().get();
		outputDataModel.fillModelWithVisitData(visit);
		// For an existing visit, the target's visit list is replaced by just that visit. For a new
		// visit, the list stays as the reset and fill calls left it.
		if (!inputDataModel.newVisitProperty().get()) {
			outputDataModel.getVisits().setAll(visit); // only the current visit is displayed!
		}

		// - transfer recording data
		Recording recording = new Recording();
		// The returned Recording is what gets used, not necessarily the instance passed in.
		recording = inputDataModel.fillRecordingDataWithModel(recording);
		// Overrides whatever type the general recorder wrote, so the target always sees an
		// exercise ECG recording.
		recording.setRecordingType(ERecordingType.ExerciseECG);
		outputDataModel.fillModelWithRecordingData(recording);

		// format conversion specific
		outputDataModel.recordingHeightProperty().set(patient.getHeight());
		outputDataModel.recordingWeightProperty().set(patient.getWeight());
		outputDataModel.recordingPacemakerProperty().set(patient.getPacemaker());
		// The age is computed from the date of birth that fillModelWithPatientData already put
		// into the target, so this must stay after the patient fill.
		outputDataModel.ageProperty().set(AgeCalculator.calculateAge(outputDataModel.dateOfBirthProperty().get(), null));

		// - transfer exercise type
		outputDataModel.exerciseTypeProperty().set(inputDataModel.exerciseTypeProperty().get());
	}
}

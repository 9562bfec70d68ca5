/*
 * Passes the patient shown in an exercise ECG review to the patient search as its selected
 * patient, then resets the review model.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewExerciseEcgToPatientSearchConverter implements IActivityModelConverter<IExerciseEcgModel, PatientSearchModel> {
	@Override
	public void convert(final IExerciseEcgModel inputDataModel, final PatientSearchModel outputDataModel) {
		// A fresh Patient is filled from the review model and wrapped in a SimplePatient, and
		// reset runs only after this read.
		outputDataModel.selectedPatientProperty().set(new SimplePatient(inputDataModel.fillPatientDataWithModel(new Patient())));
		inputDataModel.reset();
	}
}

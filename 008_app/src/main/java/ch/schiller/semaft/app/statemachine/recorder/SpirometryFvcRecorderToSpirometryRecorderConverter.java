/*
 * Returns from the FVC recorder to the general spirometry recorder model. The visit list is copied
 * first, then patient, visit and recording data are each built from the FVC model into new objects
 * and filled into the target. No reset is done here.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class SpirometryFvcRecorderToSpirometryRecorderConverter
		implements IActivityModelConverter<SpirometryFvcRecorderModel, SpirometryRecorderModel> {

	@Override
	public void convert(SpirometryFvcRecorderModel inputDataModel, SpirometryRecorderModel outputDataModel) {
		// Replaces the target's whole visit list with the input's visits before the fills, so the
		// list matches the FVC model.
		outputDataModel.getVisits().setAll(inputDataModel.getVisits());
		
		// then transfer all needed data

		// - transfer the patient data
		Patient patient = inputDataModel.fillPatientDataWithModel(new Patient());
		outputDataModel.fillModelWithPatientData(patient);

		// - transfer visit data
		Visit visit = inputDataModel.fillVisitDataWithModel(new Visit());
		outputDataModel.fillModelWithVisitData(visit);

		// - transfer recording data
		Recording recording = inputDataModel.fillRecordingDataWithModel(new Recording());
		// The recording fill runs last, after patient and visit, matching the order used in the
		// forward conversions.
		outputDataModel.fillModelWithRecordingData(recording);
	}
}

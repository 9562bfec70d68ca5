/*
 * Fills the source side of a recording reassignment with the patient, visit and recording behind a
 * rescue search hit. It then clears the selected recording of the search.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.reassign.RecordingReassignModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RescueSearchToRecordingReassignConverter implements IActivityModelConverter<RescueSearchModel, RecordingReassignModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final RecordingReassignModel outputDataModel) {
		final Recording recording = inputDataModel.recordingProperty().get();

		// Patient and visit are both reached through the recording, so the recording must have a
		// visit.
		outputDataModel.getSourcePatientModel().fillModelWithPatientData(recording.getVisit().getPatient());
		outputDataModel.getSourceVisitModel().fillModelWithVisitData(recording.getVisit());
		outputDataModel.getSourceRecordingModel().fillModelWithRecordingData(recording);

		inputDataModel.recordingProperty().set(null);
	}
}

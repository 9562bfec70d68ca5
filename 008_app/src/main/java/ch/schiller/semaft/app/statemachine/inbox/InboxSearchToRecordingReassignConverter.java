package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.reassign.RecordingReassignModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link RecordingReassignModel}.
 */
public class InboxSearchToRecordingReassignConverter
implements IActivityModelConverter<InboxSearchModel, RecordingReassignModel> {
	/**
	 * Needs a recording with a visit and a patient; a null anywhere in that chain throws
	 * NullPointerException before the inbox property is cleared.
	 */
	@Override
	public void convert(InboxSearchModel inputDataModel, RecordingReassignModel outputDataModel) {
		Recording recording = inputDataModel.recordingProperty().get();
		// fill model with patient, visit  and recording data
		outputDataModel.getSourcePatientModel().fillModelWithPatientData(recording.getVisit().getPatient());
		outputDataModel.getSourceVisitModel().fillModelWithVisitData(recording.getVisit());
		outputDataModel.getSourceRecordingModel().fillModelWithRecordingData(recording);
		// Unlike the analysis converters, no related recordings are copied here.
		inputDataModel.recordingProperty().set(null); // reset recording
	}
}

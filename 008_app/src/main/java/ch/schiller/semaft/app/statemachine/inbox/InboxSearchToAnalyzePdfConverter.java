/*
 * Moves a recording picked in the inbox search into the PDF analysis model. It fills patient,
 * visit and recording data from that one Recording, then clears the recording from the search
 * model.
 */
package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.recording.analyze.pdf.SemaPdfModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link SemaPdfModel}.
 */
public class InboxSearchToAnalyzePdfConverter implements IActivityModelConverter<InboxSearchModel, SemaPdfModel> {

	@Override
	public void convert(InboxSearchModel inputDataModel, SemaPdfModel outputDataModel) {
		// Read once into a local and used for all three fill calls. If no recording is set, the
		// getVisit call below throws NullPointerException.
		Recording recording = inputDataModel.recordingProperty().get();
		outputDataModel.fillModelWithPatientData(recording.getVisit().getPatient());
		outputDataModel.fillModelWithVisitData(recording.getVisit());
		outputDataModel.fillModelWithRecordingData(recording);
		if(!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}
		inputDataModel.recordingProperty().set(null); // reset pdf recording
	}
}

/*
 * Hands a rescue recording picked in the inbox search to the rescue analysis model, then clears
 * the recording data from the search model.
 */
package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.recording.rescue.analyze.SemaRescueModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link SemaRescueModel}.
 */
public class InboxSearchToAnalyzeRescueConverter implements IActivityModelConverter<InboxSearchModel, SemaRescueModel> {

	@Override
	public void convert(InboxSearchModel inputDataModel, SemaRescueModel outputDataModel) {
		outputDataModel.fillModelWithRescueData((RescueData) inputDataModel.recordingDataProperty().get());
		// The sorted recordings are copied into the related list only while the recording selector
		// setting is disabled. When it is enabled, this converter does not touch the related list.
		if(!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}
		inputDataModel.recordingDataProperty().set(null); // reset recording data
	}
}

/*
 * Hands a rescue recording loaded in the rescue search to the rescue analysis model, then empties
 * the data property of the search model.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.semaft.activity.recording.rescue.analyze.SemaRescueModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RescueSearchToAnalyzeRescueConverter implements IActivityModelConverter<RescueSearchModel, SemaRescueModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final SemaRescueModel outputDataModel) {
		// The loaded data must be RescueData for the cast to succeed.
		outputDataModel.fillModelWithRescueData((RescueData) inputDataModel.recordingDataProperty().get());
		if (!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}

		// Clearing runs last, after the data has been copied into the analysis model.
		inputDataModel.recordingDataProperty().set(null);
	}
}

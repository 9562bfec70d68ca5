/*
 * Hands a resting ECG recording loaded in the rescue search to the resting ECG analysis model,
 * then empties the data property of the search model.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RescueSearchToAnalyzeRestingEcgConverter implements IActivityModelConverter<RescueSearchModel, SemaRestingEcgModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final SemaRestingEcgModel outputDataModel) {
		// The loaded data must be RestingEcgData for the cast to succeed.
		outputDataModel.fillModelWithRestingEcgData((RestingEcgData) inputDataModel.recordingDataProperty().get());
		if (!RecordingSelectorSettings.ENABLED.get()) {
			// When the recording selector setting is on, this is skipped and the related
			// recordings stay as they were.
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}

		inputDataModel.recordingDataProperty().set(null);
	}
}

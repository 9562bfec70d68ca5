/*
 * Hands a rhythm ECG recording loaded in the rescue search to the rhythm ECG analysis model, then
 * empties the data property of the search model.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RescueSearchToAnalyzeRhythmEcgConverter implements IActivityModelConverter<RescueSearchModel, SemaRhythmEcgModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final SemaRhythmEcgModel outputDataModel) {
		// Rhythm data arrives as RestingRhythmEcgData, and any other type fails the cast.
		outputDataModel.fillModelWithRhythmEcgData((RestingRhythmEcgData) inputDataModel.recordingDataProperty().get());
		if (!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}

		// Setting this to null after the copy leaves the search model holding no loaded data.
		inputDataModel.recordingDataProperty().set(null);
	}
}

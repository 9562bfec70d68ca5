/*
 * Hands a rhythm ECG recording picked in the inbox search to the rhythm ECG analysis model, adds
 * the sorted recordings when the selector setting is off, and clears the data afterwards.
 */
package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link SemaRhythmEcgModel}.
 */
public class InboxSearchToAnalyzeRhythmEcgConverter implements
		IActivityModelConverter<InboxSearchModel, SemaRhythmEcgModel> {

	@Override
	public void convert(InboxSearchModel inputDataModel, SemaRhythmEcgModel outputDataModel) {
		outputDataModel.fillModelWithRhythmEcgData((RestingRhythmEcgData) inputDataModel.recordingDataProperty().get());
		if(!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}
		// Must stay after the fill call, which reads this value. A later conversion from the same
		// search model then sees null here.
		inputDataModel.recordingDataProperty().set(null); // reset recording data
	}
}

/*
 * Hands a resting ECG recording picked in the inbox search to the resting ECG analysis model, with
 * the sorted recordings as related ones when the recording selector setting is off.
 */
package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link SemaRestingEcgModel}.
 */
public class InboxSearchToAnalyzeRestingEcgConverter implements
		IActivityModelConverter<InboxSearchModel, SemaRestingEcgModel> {

	@Override
	public void convert(InboxSearchModel inputDataModel, SemaRestingEcgModel outputDataModel) {
		outputDataModel.fillModelWithRestingEcgData((RestingEcgData) inputDataModel.recordingDataProperty().get());
		if(!RecordingSelectorSettings.ENABLED.get()) {
			// The sorted list is first copied into a new ArrayList, so the related recordings get
			// the elements rather than the search model's list object.
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}
		inputDataModel.recordingDataProperty().set(null); // reset recording data
	}
}

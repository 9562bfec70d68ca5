/*
 * Hands a SA ECG recording picked in the inbox search to the SA ECG analysis model, adds the
 * sorted recordings when the selector setting is off, and clears the data afterwards.
 */
package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.recording.saecg.analyze.SemaSaEcgModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link SemaSaEcgModel}.
 */
public class InboxSearchToAnalyzeSaEcgConverter implements IActivityModelConverter<InboxSearchModel, SemaSaEcgModel> {

	@Override
	public void convert(InboxSearchModel inputDataModel, SemaSaEcgModel outputDataModel) {
		// Throws ClassCastException when the recording data is not SaEcgData; a null value passes
		// the cast unchanged.
		outputDataModel.fillModelWithSaEcgData((SaEcgData) inputDataModel.recordingDataProperty().get());
		if(!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}
		inputDataModel.recordingDataProperty().set(null); // reset recording data
	}
}

/*
 * Hands a spirometry recording picked in the inbox search to the spirometry analysis model, adds
 * the sorted recordings when the selector setting is off, and clears the data afterwards.
 */
package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link SemaSpirometryModel}.
 */
public class InboxSearchToAnalyzeSpirometryConverter implements
		IActivityModelConverter<InboxSearchModel, SemaSpirometryModel> {

	@Override
	public void convert(InboxSearchModel inputDataModel, SemaSpirometryModel outputDataModel) {
		// Throws ClassCastException if the stored recording data is not SpirometryData; a null
		// value passes the cast unchanged.
		outputDataModel.fillModelWithSpirometryData((SpirometryData) inputDataModel.recordingDataProperty().get());
		if(!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}
		inputDataModel.recordingDataProperty().set(null); // reset recording data
	}
}

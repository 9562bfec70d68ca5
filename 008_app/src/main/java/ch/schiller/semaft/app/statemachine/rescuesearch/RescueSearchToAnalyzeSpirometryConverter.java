/*
 * Hands a spirometry recording loaded in the rescue search to the spirometry analysis model, then
 * empties the data property of the search model.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RescueSearchToAnalyzeSpirometryConverter implements IActivityModelConverter<RescueSearchModel, SemaSpirometryModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final SemaSpirometryModel outputDataModel) {
		// The loaded data must be SpirometryData for the cast to succeed.
		outputDataModel.fillModelWithSpirometryData((SpirometryData) inputDataModel.recordingDataProperty().get());
		// Related recordings come from the search only while the recording selector setting is
		// off.
		if (!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}

		inputDataModel.recordingDataProperty().set(null);
	}
}

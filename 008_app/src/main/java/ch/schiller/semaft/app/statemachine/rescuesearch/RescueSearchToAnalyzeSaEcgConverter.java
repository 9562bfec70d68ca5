/*
 * Hands an SA ECG recording loaded in the rescue search to the SA ECG analysis model, then empties
 * the data property of the search model.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.semaft.activity.recording.saecg.analyze.SemaSaEcgModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RescueSearchToAnalyzeSaEcgConverter implements IActivityModelConverter<RescueSearchModel, SemaSaEcgModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final SemaSaEcgModel outputDataModel) {
		// The loaded data must be SaEcgData for the cast to succeed.
		outputDataModel.fillModelWithSaEcgData((SaEcgData) inputDataModel.recordingDataProperty().get());
		if (!RecordingSelectorSettings.ENABLED.get()) {
			// The sorted search recordings are copied into a new list before they are handed over.
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}

		inputDataModel.recordingDataProperty().set(null);
	}
}

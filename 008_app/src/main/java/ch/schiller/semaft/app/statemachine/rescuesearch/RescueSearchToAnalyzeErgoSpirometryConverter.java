/*
 * Hands an ergospirometry recording loaded in the rescue search to the exercise ECG analysis
 * model, then empties the data property of the search model.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RescueSearchToAnalyzeErgoSpirometryConverter implements IActivityModelConverter<RescueSearchModel, SemaExerciseEcgModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final SemaExerciseEcgModel outputDataModel) {
		// The loaded data must be ErgoSpirometryData, because any other type fails the cast.
		outputDataModel.fillModelWithErgoSpirometryData((ErgoSpirometryData) inputDataModel.recordingDataProperty().get());
		// Related recordings are taken from the search only when the recording selector setting is
		// off.
		if (!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}

		inputDataModel.recordingDataProperty().set(null);
	}
}

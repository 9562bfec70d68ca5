/*
 * Hands an exercise ECG recording loaded in the rescue search to the exercise ECG analysis model,
 * then empties the data property of the search model.
 */
package ch.schiller.semaft.app.statemachine.rescuesearch;

import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RescueSearchToAnalyzeExerciseEcgConverter implements IActivityModelConverter<RescueSearchModel, SemaExerciseEcgModel> {
	@Override
	public void convert(final RescueSearchModel inputDataModel, final SemaExerciseEcgModel outputDataModel) {
		// The property is read here, before it is set to null below, and a value that is not
		// ExerciseEcgData fails the cast.
		outputDataModel.fillModelWithExerciseEcgData((ExerciseEcgData) inputDataModel.recordingDataProperty().get());
		if (!RecordingSelectorSettings.ENABLED.get()) {
			// new ArrayList passes a snapshot of the sorted search recordings rather than the list
			// itself.
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}

		inputDataModel.recordingDataProperty().set(null);
	}
}

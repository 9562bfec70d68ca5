/*
 * Hands an exercise ECG recording picked in the inbox search to the exercise ECG analysis model,
 * and clears the recording data from the search model once it has been read.
 */
package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link SemaExerciseEcgModel}.
 */
public class InboxSearchToAnalyzeExerciseEcgConverter implements
		IActivityModelConverter<InboxSearchModel, SemaExerciseEcgModel> {

	@Override
	public void convert(InboxSearchModel inputDataModel, SemaExerciseEcgModel outputDataModel) {
		// Throws ClassCastException if the stored recording data is not ExerciseEcgData.
		outputDataModel.fillModelWithExerciseEcgData((ExerciseEcgData) inputDataModel.recordingDataProperty().get());
		if(!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}
		// Must stay after the fill call above, which reads this value.
		inputDataModel.recordingDataProperty().set(null); // reset recording data
	}
}

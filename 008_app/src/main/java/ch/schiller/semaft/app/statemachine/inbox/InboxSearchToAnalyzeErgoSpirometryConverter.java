/*
 * Hands an ergospirometry recording picked in the inbox search to the exercise ECG analysis model.
 * It also passes on the analyzer commands and, when the recording selector setting is off, the
 * sorted recordings. The recording data is then cleared from the search model.
 */
package ch.schiller.semaft.app.statemachine.inbox;

import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

/**
 * Converter instance to transform model from a {@link InboxSearchModel} to
 * a {@link SemaExerciseEcgModel}.
 */
public class InboxSearchToAnalyzeErgoSpirometryConverter implements
		IActivityModelConverter<InboxSearchModel, SemaExerciseEcgModel> {

	@Override
	public void convert(InboxSearchModel inputDataModel, SemaExerciseEcgModel outputDataModel) {
		// Throws ClassCastException if the stored recording data is not ErgoSpirometryData; a null
		// value passes the cast unchanged.
		outputDataModel.fillModelWithErgoSpirometryData((ErgoSpirometryData) inputDataModel.recordingDataProperty().get());
		// Of the inbox analyze converters shown, only this one carries the analyzer commands over.
		outputDataModel.analyzerCommandsProperty().set(inputDataModel.analyzerCommandsProperty().get());
		if(!RecordingSelectorSettings.ENABLED.get()) {
			outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
		}
		inputDataModel.recordingDataProperty().set(null); // reset recording data
	}
}

/*
 * Loads the exercise ECG analysis model from the recording held in the search model, cast to
 * ExerciseEcgData. When the recording selector setting is off, the target's related recordings are
 * replaced by a copy of the search model's sorted list. The search model's recording data is then
 * set to null.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RecordingSearchToAnalyzeExerciseEcgConverter implements IActivityModelConverter<RecordingSearchModel, SemaExerciseEcgModel>
{

    @Override
    public void convert(RecordingSearchModel inputDataModel, SemaExerciseEcgModel outputDataModel)
    {
        outputDataModel.fillModelWithExerciseEcgData((ExerciseEcgData) inputDataModel.recordingDataProperty().get());

        if (!RecordingSelectorSettings.ENABLED.get())
        {
            // The new ArrayList is a snapshot, so later changes to the sorted list cannot reach
            // the target through it.
            outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
        }

        inputDataModel.recordingDataProperty().set(null);
    }
}

/*
 * Hands a recording chosen in the search model to the exercise analysis model as ergospirometry
 * data, together with the analyzer commands. Related recordings are copied only when the recording
 * selector setting is off. The search model's recording data is then cleared so the same record is
 * not handed on twice.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RecordingSearchToAnalyzeErgoSpirometryConverter implements IActivityModelConverter<RecordingSearchModel, SemaExerciseEcgModel>
{

    @Override
    public void convert(RecordingSearchModel inputDataModel, SemaExerciseEcgModel outputDataModel)
    {
        // The cast throws ClassCastException unless the property holds ErgoSpirometryData or null,
        // and then nothing below runs.
        outputDataModel.fillModelWithErgoSpirometryData((ErgoSpirometryData) inputDataModel.recordingDataProperty().get());
        outputDataModel.analyzerCommandsProperty().set(inputDataModel.analyzerCommandsProperty().get());

        // The negation unboxes, so ENABLED must hold a non-null Boolean. With the selector off, the
        // target gets a snapshot of the sorted recordings.
        if (!RecordingSelectorSettings.ENABLED.get())
        {
            outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
        }

        // The property is cleared last, after its value has already been passed to the target.
        inputDataModel.recordingDataProperty().set(null);
    }
}

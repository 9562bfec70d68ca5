/*
 * Loads the rhythm ECG analysis model from the search model's recording data. Related recordings
 * are copied only when the recording selector setting is off, and the source property is then set
 * to null.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RecordingSearchToAnalyzeRhythmEcgConverter implements IActivityModelConverter<RecordingSearchModel, SemaRhythmEcgModel>
{
    @Override
    public void convert(RecordingSearchModel inputDataModel, SemaRhythmEcgModel outputDataModel)
    {
        // The data type is RestingRhythmEcgData. Any other type throws ClassCastException, and the
        // search model's recording data stays in place because the clearing step is never reached.
        outputDataModel.fillModelWithRhythmEcgData((RestingRhythmEcgData) inputDataModel.recordingDataProperty().get());

        if (!RecordingSelectorSettings.ENABLED.get())
        {
            outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
        }

        inputDataModel.recordingDataProperty().set(null);
    }
}

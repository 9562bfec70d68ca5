/*
 * Passes the search model's recording data, cast to RestingEcgData, into the resting ECG analysis
 * model. Related recordings are copied from the sorted list only while the recording selector
 * setting is off, and the search model's recording data is cleared last.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RecordingSearchToAnalyzeRestingEcgConverter implements IActivityModelConverter<RecordingSearchModel, SemaRestingEcgModel>
{
    @Override
    public void convert(RecordingSearchModel inputDataModel, SemaRestingEcgModel outputDataModel)
    {
        // The cast succeeds only for RestingEcgData or null; any other type throws
        // ClassCastException before anything is copied.
        outputDataModel.fillModelWithRestingEcgData((RestingEcgData) inputDataModel.recordingDataProperty().get());

        if (!RecordingSelectorSettings.ENABLED.get())
        {
            outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
        }

        inputDataModel.recordingDataProperty().set(null);
    }
}

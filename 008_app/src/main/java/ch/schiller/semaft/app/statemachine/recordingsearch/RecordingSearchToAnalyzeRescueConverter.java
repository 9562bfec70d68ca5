/*
 * Passes the search model's recording data, cast to RescueData, into the rescue analysis model.
 * The sorted recordings are copied as related recordings only while the recording selector setting
 * is off, and then the search model's recording data is cleared.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.semaft.activity.recording.rescue.analyze.SemaRescueModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RecordingSearchToAnalyzeRescueConverter implements IActivityModelConverter<RecordingSearchModel, SemaRescueModel>
{
    @Override
    public void convert(RecordingSearchModel inputDataModel, SemaRescueModel outputDataModel)
    {
        // A value of another type in the property throws ClassCastException here, while null
        // passes the cast.
        outputDataModel.fillModelWithRescueData((RescueData) inputDataModel.recordingDataProperty().get());

        if (!RecordingSelectorSettings.ENABLED.get())
        {
            outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
        }

        inputDataModel.recordingDataProperty().set(null);
    }
}

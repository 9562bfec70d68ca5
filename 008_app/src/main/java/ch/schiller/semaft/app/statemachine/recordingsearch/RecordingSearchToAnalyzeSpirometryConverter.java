/*
 * Loads the spirometry analysis model from the search model's recording data, cast to
 * SpirometryData. Related recordings are copied as a snapshot of the sorted list only while the
 * recording selector setting is off, and the source property is cleared afterwards.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RecordingSearchToAnalyzeSpirometryConverter implements IActivityModelConverter<RecordingSearchModel, SemaSpirometryModel>
{
    @Override
    public void convert(RecordingSearchModel inputDataModel, SemaSpirometryModel outputDataModel)
    {
        outputDataModel.fillModelWithSpirometryData((SpirometryData) inputDataModel.recordingDataProperty().get());

        if (!RecordingSelectorSettings.ENABLED.get())
        {
            outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
        }

        // The property is set to null after the fill, so the search model no longer holds the
        // record once the spirometry model has it.
        inputDataModel.recordingDataProperty().set(null);
    }
}

/*
 * Passes the search model's recording data, cast to SaEcgData, into the SA-ECG analysis model. The
 * sorted recordings are copied as related recordings only while the recording selector setting is
 * off, and then the source property is cleared.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.semaft.activity.recording.saecg.analyze.SemaSaEcgModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.util.ArrayList;

public class RecordingSearchToAnalyzeSaEcgConverter implements IActivityModelConverter<RecordingSearchModel, SemaSaEcgModel>
{
    @Override
    public void convert(RecordingSearchModel inputDataModel, SemaSaEcgModel outputDataModel)
    {
        outputDataModel.fillModelWithSaEcgData((SaEcgData) inputDataModel.recordingDataProperty().get());

        // ENABLED.get() must return a non-null Boolean because of the unboxing negation. When it
        // is true, the target's related recordings are left untouched.
        if (!RecordingSelectorSettings.ENABLED.get())
        {
            outputDataModel.getRelatedRecordings().setAll(new ArrayList<>(inputDataModel.getSortedRecordings()));
        }

        inputDataModel.recordingDataProperty().set(null);
    }
}

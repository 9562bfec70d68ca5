/*
 * Copies the analyzer commands from the search model into the external analyzer model's commands
 * property. Unlike the analysis converters, it clears nothing in the search model.
 */
package ch.schiller.semaft.app.statemachine.recordingsearch;

import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class RecordingSearchToExternalAnalyzerConverter implements IActivityModelConverter<RecordingSearchModel, ExternalAnalyzerModel>
{

    @Override
    public void convert(RecordingSearchModel inputDataModel, ExternalAnalyzerModel outputDataModel)
    {
        outputDataModel.commandsProperty().set(inputDataModel.analyzerCommandsProperty().get());
    }
}

package ch.schiller.semaft.app.statemachine.worklist.recorder;

import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderModel;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class WorklistRecorderToExternalRecorderConverter implements IActivityModelConverter<WorklistRecorderModel, ExternalRecorderModel> {
    @Override
    public void convert(WorklistRecorderModel inputDataModel, ExternalRecorderModel outputDataModel) {
        // The command value is handed over unchanged, and the input model keeps it.
        outputDataModel.commandsProperty().set(inputDataModel.commandsProperty().get()); //pass the commands on
    }
}

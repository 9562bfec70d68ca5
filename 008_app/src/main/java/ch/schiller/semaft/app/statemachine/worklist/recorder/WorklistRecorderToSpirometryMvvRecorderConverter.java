/*
 * Continues a spirometry test in the MVV recorder from the pre data held by the worklist recorder.
 * The recorder is reset and loaded from that data, forced to Post_MVV, and the stored pre data is
 * then cleared.
 */
package ch.schiller.semaft.app.statemachine.worklist.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderModel;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

//We still have the pre spirometry data and use them to continue
public final class WorklistRecorderToSpirometryMvvRecorderConverter implements IActivityModelConverter<WorklistRecorderModel, SpirometryMvvRecorderModel> {
    @Override
    public void convert(WorklistRecorderModel inputDataModel, SpirometryMvvRecorderModel outputDataModel) {
        outputDataModel.reset();
        final SpirometryData preData = inputDataModel.spirometryPreDataProperty().get();
        outputDataModel.fillModelWithSpirometryData(preData);
        // Set after the fill, so Post_MVV is the final step type whatever the loaded data held.
        outputDataModel.stepTypeProperty().set(ESpirometryStepType.Post_MVV);
        // The pre data is consumed here; a later conversion reads null unless new pre data is
        // stored first.
        inputDataModel.spirometryPreDataProperty().set(null);
    }
}

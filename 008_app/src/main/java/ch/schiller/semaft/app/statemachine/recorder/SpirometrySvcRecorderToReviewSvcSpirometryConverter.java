/*
 * Prepares the spirometry review model from the SVC recorder model by resetting it and filling it
 * from a SpirometryData populated by the input. It then marks the model as a new recording and
 * copies the input's work-item lock flag.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class SpirometrySvcRecorderToReviewSvcSpirometryConverter implements IActivityModelConverter<SpirometrySvcRecorderModel, SemaSpirometryModel>
{

    @Override
    public void convert(SpirometrySvcRecorderModel inputDataModel, SemaSpirometryModel outputDataModel)
    {
        outputDataModel.reset();
        outputDataModel.fillModelWithSpirometryData(inputDataModel.fillSpirometryDataWithModel(new SpirometryData()));
        
        // These flags are set after the fill, so they win over anything the fill may have placed
        // in the same properties.
        outputDataModel.newRecordingProperty().set(true);
        outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
    }
}

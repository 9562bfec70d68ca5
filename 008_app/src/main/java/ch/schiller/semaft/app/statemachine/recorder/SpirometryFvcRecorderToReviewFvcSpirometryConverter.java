/*
 * Fills the spirometry review model from an FVC recording. The target is reset, the spirometry
 * data is copied, and then the new-recording flag and the lock state are set.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class SpirometryFvcRecorderToReviewFvcSpirometryConverter
        implements IActivityModelConverter<SpirometryFvcRecorderModel, SemaSpirometryModel> {

    @Override
    public void convert(SpirometryFvcRecorderModel inputDataModel, SemaSpirometryModel outputDataModel) {
        outputDataModel.reset();

        // then transfer all needed data
        SpirometryData spirometryData = inputDataModel.fillSpirometryDataWithModel(new SpirometryData());
        outputDataModel.fillModelWithSpirometryData(spirometryData);
        // These two flags are the only difference from the FVC analyze conversion. They are set
        // after the fill so the fill cannot override them.
        outputDataModel.newRecordingProperty().set(true);
        outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
    }
}

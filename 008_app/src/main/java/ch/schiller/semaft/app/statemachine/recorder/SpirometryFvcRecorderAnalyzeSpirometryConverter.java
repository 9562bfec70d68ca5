/*
 * Fills the spirometry analysis model from an FVC recording. The target is reset, then spirometry
 * data built from the FVC model is filled in, with no flags copied.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class SpirometryFvcRecorderAnalyzeSpirometryConverter
        implements IActivityModelConverter<SpirometryFvcRecorderModel, SemaSpirometryModel> {

    @Override
    public void convert(SpirometryFvcRecorderModel inputDataModel, SemaSpirometryModel outputDataModel) {
        // The reset must come before the fill, or it would wipe the data just copied.
        outputDataModel.reset();

        // then transfer all needed data
        SpirometryData spirometryData = inputDataModel.fillSpirometryDataWithModel(new SpirometryData());
        outputDataModel.fillModelWithSpirometryData(spirometryData);
    }
}

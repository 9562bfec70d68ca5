/*
 * Fills the spirometry analysis model from an MVV recording. The target is reset, then spirometry
 * data built from the MVV model is filled in, with no flags copied.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class SpirometryMvvRecorderToAnalyzeSpirometryConverter
        implements IActivityModelConverter<SpirometryMvvRecorderModel, SemaSpirometryModel> {

    @Override
    public void convert(SpirometryMvvRecorderModel inputDataModel, SemaSpirometryModel outputDataModel) {
        // Reset first so the fill below is not undone.
        outputDataModel.reset();

        // then transfer all needed data
        SpirometryData spirometryData = inputDataModel.fillSpirometryDataWithModel(new SpirometryData());
        outputDataModel.fillModelWithSpirometryData(spirometryData);
    }
}

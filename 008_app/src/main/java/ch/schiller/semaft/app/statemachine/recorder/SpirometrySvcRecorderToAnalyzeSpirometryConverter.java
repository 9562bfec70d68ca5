/*
 * Resets the spirometry analysis model and loads it with a SpirometryData built from the SVC
 * recorder model. A new empty record is filled by the input, and the result is passed to the
 * output after the reset.
 */
package ch.schiller.semaft.app.statemachine.recorder;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class SpirometrySvcRecorderToAnalyzeSpirometryConverter implements IActivityModelConverter<SpirometrySvcRecorderModel, SemaSpirometryModel>
{

    @Override
    public void convert(SpirometrySvcRecorderModel inputDataModel, SemaSpirometryModel outputDataModel)
    {
        outputDataModel.reset();
        outputDataModel.fillModelWithSpirometryData(inputDataModel.fillSpirometryDataWithModel(new SpirometryData()));
    }
}

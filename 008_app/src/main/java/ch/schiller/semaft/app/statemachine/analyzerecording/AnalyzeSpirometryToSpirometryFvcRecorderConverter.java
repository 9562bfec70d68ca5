package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converts values from post-analyze view to post-fvc input. Used to go back from analyze to fvc post recording.
 */
public final class AnalyzeSpirometryToSpirometryFvcRecorderConverter
        implements IActivityModelConverter<SemaSpirometryModel, SpirometryFvcRecorderModel> {

    /**
     * Order matters: reset clears earlier state, the fill copies the analyzed data, and the step
     * type is written last.
     */
    @Override
    public void convert(final SemaSpirometryModel inputDataModel, final SpirometryFvcRecorderModel outputDataModel) {
        // Create clean state
        outputDataModel.reset();

        // Set new data
        final SpirometryData preData = inputDataModel.fillSpirometryDataWithModel(new SpirometryData());
        // Setting the step type after this call overrides any step type the filled data carried.
        outputDataModel.fillModelWithSpirometryData(preData);
        // Set correct step type
        outputDataModel.stepTypeProperty().set(ESpirometryStepType.Post_FVC);
    }
}

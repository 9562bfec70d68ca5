package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

/**
 * Converts values from post-analyze view to post SVC input. Used to go back from analyze to SVC post recording.
 */
public final class AnalyzeSpirometryToSpirometrySvcRecorderConverter
        implements IActivityModelConverter<SemaSpirometryModel, SpirometrySvcRecorderModel> {

    /**
     * Order matters: reset clears earlier state, the fill copies the analyzed data, and the step
     * type is written last.
     */
    @Override
    public void convert(final SemaSpirometryModel inputDataModel, final SpirometrySvcRecorderModel outputDataModel) {
        // Create clean state
        outputDataModel.reset();

        // Set new data
        final SpirometryData preData = inputDataModel.fillSpirometryDataWithModel(new SpirometryData());
        // Setting the step type after this call overrides any step type the filled data carried.
        outputDataModel.fillModelWithSpirometryData(preData);
        // Set correct step type
        outputDataModel.stepTypeProperty().set(ESpirometryStepType.Post_SVC);

    }
}

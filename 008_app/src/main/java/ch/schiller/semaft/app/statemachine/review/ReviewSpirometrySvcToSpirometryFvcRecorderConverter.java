/*
 * Returns a reviewed SVC session to the FVC recorder. The FVC step type is chosen from whether
 * post-SVC samples exist, and any interpretation under edit is dropped from the input. The
 * recorder is then loaded from a new SpirometryData filled by the input, and the work item lock
 * flag is copied.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewSpirometrySvcToSpirometryFvcRecorderConverter implements IActivityModelConverter<SemaSpirometryModel, SpirometryFvcRecorderModel> {
    @Override
    public void convert(SemaSpirometryModel inputDataModel, SpirometryFvcRecorderModel outputDataModel) {
        // No post-SVC samples gives Pre_FVC; one or more gives Post_FVC.
        outputDataModel.stepTypeProperty().set(inputDataModel.getPostSvcSamples().isEmpty()
                ? ESpirometryStepType.Pre_FVC : ESpirometryStepType.Post_FVC);

        //delete the edited interpretation from the interpretations
        Interpretation editedInterpretation = inputDataModel.editedInterpretationProperty().get();
        if (editedInterpretation != null) {
            inputDataModel.getInterpretations().remove(editedInterpretation);
            inputDataModel.editedInterpretationProperty().set(null);
        }
        // Comes after the removal, so the snapshot lacks the edited interpretation.
        outputDataModel.fillModelWithSpirometryData(inputDataModel.fillSpirometryDataWithModel(new SpirometryData()));
        outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
    }
}

/*
 * Returns a reviewed MVV session to the SVC recorder. The SVC step type is chosen from whether
 * post-MVV samples exist, and any interpretation under edit is dropped from the input. The
 * recorder is then loaded from a new SpirometryData filled by the input, and the work item lock
 * flag is copied.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewSpirometryMvvToSpirometrySvcRecorderConverter implements IActivityModelConverter<SemaSpirometryModel, SpirometrySvcRecorderModel> {
    @Override
    public void convert(SemaSpirometryModel inputDataModel, SpirometrySvcRecorderModel outputDataModel) {
        // No post-MVV samples gives Pre_SVC; one or more gives Post_SVC.
        outputDataModel.stepTypeProperty().set(inputDataModel.getPostMvvSamples().isEmpty()
                ? ESpirometryStepType.Pre_SVC : ESpirometryStepType.Post_SVC);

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

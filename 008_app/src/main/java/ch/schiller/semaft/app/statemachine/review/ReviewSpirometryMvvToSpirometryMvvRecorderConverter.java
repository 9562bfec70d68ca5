/*
 * Returns a reviewed spirometry session to the MVV recorder. Any interpretation under edit is
 * removed from the input's interpretation list and the edit slot is cleared. The input model is
 * then written into a new SpirometryData, which the recorder model loads, and the work item lock
 * flag is copied across.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewSpirometryMvvToSpirometryMvvRecorderConverter implements IActivityModelConverter<SemaSpirometryModel, SpirometryMvvRecorderModel> {
    @Override
    public void convert(SemaSpirometryModel inputDataModel, SpirometryMvvRecorderModel outputDataModel) {
        //delete the edited interpretation from the interpretations
        Interpretation editedInterpretation = inputDataModel.editedInterpretationProperty().get();
        if (editedInterpretation != null) {
            inputDataModel.getInterpretations().remove(editedInterpretation);
            inputDataModel.editedInterpretationProperty().set(null);
        }
        // Runs after the removal, so the snapshot is built from an interpretation list that no
        // longer holds the edited entry.
        outputDataModel.fillModelWithSpirometryData(inputDataModel.fillSpirometryDataWithModel(new SpirometryData()));
        outputDataModel.workitemStateLockedProperty().set(inputDataModel.workitemStateLockedProperty().get());
    }
}

/*
 * Recording info node for the exercise ECG model, passing the model, its lead configuration
 * property and the selection listener to the shared base node.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;

public class ExerciseEcgRecordingInfo extends RecordingInfoNode<SemaExerciseEcgModel> {

    public ExerciseEcgRecordingInfo(SemaExerciseEcgModel dataModel, IRecordingSelectionListener selectionHandler) {
        super(dataModel, dataModel.leadconfigProperty(), selectionHandler);
    }
}

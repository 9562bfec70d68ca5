/*
 * Gives the generic recording-update action its own key for exercise ECG, handing the navigator
 * and an ExerciseEcgUpdater to UpdateRecordingAction.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.ui.workflow.Navigator;

public final class UpdateExerciseEcgAction extends UpdateRecordingAction {

    public static final String KEY = "UpdateExerciseEcgAction";

    public UpdateExerciseEcgAction(Navigator parentNavigator, ExerciseEcgUpdater exerciseECGUpdater) {
        super(KEY, parentNavigator, exerciseECGUpdater);
    }

}

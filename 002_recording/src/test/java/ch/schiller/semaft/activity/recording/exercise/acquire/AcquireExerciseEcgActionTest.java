/*
 * Checks the phase order that AcquireExerciseEcgAction follows when the recovery type is
 * Initialize. It builds a controller and a recorder model, sets the bicycle type and the first
 * selected bike protocol on the FX thread, and then fires the action four times. The phase moves
 * to PRE and then WORK, where the work-item lock is set. The third click stays in WORK and only
 * flags the recovery initialisation, and the fourth enters RECOVERY. Because the recovery type is
 * a global setting, the finally block sets it back to Direct.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.EExerciseRecoveryType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.exercise.acquire.EExercisePhase;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.semaft.activity.recording.exercise.ExerciseTestEnv;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseRecorderSettings;

import org.junit.jupiter.api.Test;

/** The recorder's start button walks the phases; with the recovery type Initialize the first click in work only prepares the recovery. */
class AcquireExerciseEcgActionTest {

    @Test
    void initializedRecoveryTakesTwoClicksAndLocksTheWorkItemFromTheFirstStage() throws Exception {
        ExerciseTestEnv.start(EOption.ExerciseRecorder);
        // Set before the action is constructed, so the action sees Initialize from its first
        // click.
        ExerciseRecorderSettings.RECOVERY_TYPE.set(EExerciseRecoveryType.Initialize);
        try {
            ExerciseEcgDataController controller = new ExerciseEcgDataController(ExerciseRecorderSettings.MAX_EXERCISE_DURATION, true);
            ExerciseRecorderModel recorderModel = new ExerciseRecorderModel();
            AcquireExerciseEcgAction acquire = ExerciseTestEnv.onFx(() -> {
                controller.getDataModel().exerciseTypeProperty().set(EExerciseType.Bicycle);
                // get(0) requires at least one selected bike protocol in the settings.
                controller.setProtocol(ExerciseProtocolSettings.getSelectedBikeProtocols().get(0));
                return new AcquireExerciseEcgAction(controller, recorderModel);
            });
            var phase = controller.getDataModel().exercisePhaseProperty();

            click(acquire);
            assertEquals(EExercisePhase.PRE, phase.get());
            click(acquire);
            assertEquals(EExercisePhase.WORK, phase.get());
            assertTrue(recorderModel.workitemStateLockedProperty().get());

            // The third click does not change the phase; only initRecovery becomes true.
            click(acquire);
            assertEquals(EExercisePhase.WORK, phase.get());
            assertTrue(controller.getDataModel().initRecoveryProperty().get());
            click(acquire);
            assertEquals(EExercisePhase.RECOVERY, phase.get());
            ExerciseTestEnv.onFx(() -> {
                // Cancels the running recording before the setting is reset.
                controller.cancelRecording();
                return null;
            });
        } finally {
            // Runs even on failure, so later tests in the JVM get Direct.
            ExerciseRecorderSettings.RECOVERY_TYPE.set(EExerciseRecoveryType.Direct);
        }
    }

    private static void click(AcquireExerciseEcgAction action) throws Exception {
        ExerciseTestEnv.onFx(() -> {
            // The action is fired with no event, on the FX thread.
            action.handle(null);
            return null;
        });
    }
}

/*
 * Provides the navigation action that moves the exercise on. Text, icon and click behaviour all
 * depend on exercisePhase, which the owner must keep up to date through exercisePhaseProperty. In
 * the RECOVERY phase the action triggers a full recovery; in any other phase it advances to the
 * next stage. The property starts as null, which falls into the "next" case.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.exercise.acquire.EExercisePhase;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class NextStageAction extends ActivityAction {

    private final ObjectProperty<EExercisePhase> exercisePhase = new SimpleObjectProperty<>();

    public static final String KEY = "NextStageAction";

    public NextStageAction(final ExerciseEcgDataController exerciseController) {
        super(KEY, null, null);

        getStyleClass().add("navigation-action");

        // isEqualTo is false for null, so before any phase is set the action shows the "Next" text
        // and icon.
        textProperty().bind(Bindings.when(exercisePhase.isEqualTo(EExercisePhase.RECOVERY))
                .then(I18N.translate(NextStageAction.class, "NextStageAction.FullRecovery.Text"))
                .otherwise(I18N.translate(NextStageAction.class, "NextStageAction.Next.Text")));

        // Both icon labels are created once here; the binding only switches which one is shown.
        graphicProperty().bind(Bindings.when(exercisePhase.isEqualTo(EExercisePhase.RECOVERY))
                .then(ESchillerIcon.EXERCISE_RECOVERY.createIconLabel())
                .otherwise(ESchillerIcon.EXERCISE_NEXT.createIconLabel()));

        // The phase is read at click time, so the call matches whatever text is on screen at that
        // moment.
        setEventHandler(event -> {
            if (exercisePhase.get() == EExercisePhase.RECOVERY) {
                exerciseController.fullRecovery();
            } else {
                exerciseController.next();
            }
        });
    }

    public ObjectProperty<EExercisePhase> exercisePhaseProperty() {
        return exercisePhase;
    }

}

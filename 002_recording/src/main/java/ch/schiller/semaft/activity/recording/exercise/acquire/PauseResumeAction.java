/*
 * Provides the action that pauses or resumes the exercise. The pause property describes the
 * current state and must be set by the owner. Clicking does not change pause itself; it only calls
 * the controller. Text and icon name what a click would do: while paused they show "Resume" with
 * the start icon, otherwise "Pause".
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public final class PauseResumeAction extends ActivityAction {

    public static final String KEY = "PauseResumeAction";

    private final BooleanProperty pause = new SimpleBooleanProperty();

    public PauseResumeAction(final ExerciseEcgDataController exerciseController) {
        super(KEY, null, null);
        getStyleClass().add("navigation-action");

        textProperty().bind(Bindings.when(pause)
                .then(I18N.translate(PauseResumeAction.class, "PauseResumeAction.Resume.Text"))
                .otherwise(I18N.translate(PauseResumeAction.class, "PauseResumeAction.Pause.Text")));

        graphicProperty().bind(Bindings.when(pause)
                .then(SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_START))
                .otherwise(SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_PAUSE)));

        // Raises the alert state for as long as the exercise is paused.
        alertProperty().bind(pause);
        setEventHandler(event -> {
            // The choice depends on the pause property, not on the controller. If the owner stops
            // updating pause, repeated clicks keep calling the same method.
            if (pause.get()) {
                exerciseController.resume();
            } else {
                exerciseController.pause();
            }
        });
    }

    public BooleanProperty pauseProperty() {
        return pause;
    }
}

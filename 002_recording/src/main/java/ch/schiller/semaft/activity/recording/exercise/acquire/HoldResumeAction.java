/*
 * Navigation-bar action that switches the exercise recording between hold and resume. The hold
 * property drives the label, the icon, the alert state and which controller method a click calls.
 * The action itself never writes hold, so its value must be kept current by whoever uses
 * holdProperty.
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

/**
 * Action to hold or resume the ecg recording
 */
public final class HoldResumeAction extends ActivityAction {

    /**
     * Serves as the action's identifier and appears in the default navigation bar layout.
     */
    public static final String KEY = "HoldResumeAction";

    private final BooleanProperty hold;


    public HoldResumeAction(final ExerciseEcgDataController exerciseController) {
        super(KEY, null, null);

        hold = new SimpleBooleanProperty();
        getStyleClass().add("navigation-action");
        // While held, the text offers resume; otherwise it offers hold.
        textProperty().bind(
                Bindings.when(hold)
                        .then(I18N.translate(HoldResumeAction.class, "HoldResumeAction.Resume.Text"))
                        .otherwise(I18N.translate(HoldResumeAction.class, "HoldResumeAction.Hold.Text"))
        );
        // Both glyphs are created once here, and the binding only switches between the two nodes.
        graphicProperty().bind(
                Bindings.when(hold)
                        .then(SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_START))
                        .otherwise(SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_HOLD))
        );

        alertProperty().bind(hold);
        // A click calls resume while held and hold otherwise. It leaves the hold property
        // unchanged.
        setEventHandler(e -> {
            if (hold.get()) {
                exerciseController.resume();
            } else {
                exerciseController.hold();
            }
        });

    }

    public BooleanProperty holdProperty() {
        return hold;
    }
}

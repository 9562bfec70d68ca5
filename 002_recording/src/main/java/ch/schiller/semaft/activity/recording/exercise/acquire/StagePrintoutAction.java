/*
 * Provides an action that switches stage printouts on or off by flipping its own active flag each
 * time it fires. No controller is called here; other code must read the active state. The print
 * icon shows the "Off" label while active and the "On" label while inactive. Both icons are
 * created once and swapped by the binding.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.binding.Bindings;

public final class StagePrintoutAction extends ActivityAction {

    public static final String KEY = "StagePrintoutAction";

    public StagePrintoutAction() {
        super(KEY, I18N.translate(StagePrintoutAction.class, "StagePrintoutAction.Text"), null);
        setEventHandler(event -> {
            setActive(!isActive());
        });
        graphicProperty().bind(Bindings.when(activeProperty())
                .then(new TextIcon(I18N.translate(StagePrintoutAction.class, "StagePrintoutAction.Off.Text"), ESchillerIcon.PRINT))
                .otherwise(new TextIcon(I18N.translate(StagePrintoutAction.class, "StagePrintoutAction.On.Text"), ESchillerIcon.PRINT)));
        getStyleClass().add("navigation-action");
    }
}

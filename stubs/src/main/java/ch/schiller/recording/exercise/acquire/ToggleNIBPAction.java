package ch.schiller.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ui.workflow.ActivityAction;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ToggleNIBPAction, written from its callers:
// switches the blood pressure requests of the test off (active) and on again.
public class ToggleNIBPAction extends ActivityAction
{
    public static final String KEY = "ToggleNIBPAction";

    public ToggleNIBPAction()
    {
        super(KEY, I18N.translate(ToggleNIBPAction.class, "ToggleNIBPAction.Text"), null);
        setEventHandler(event -> setActive(!isActive()));
    }
}

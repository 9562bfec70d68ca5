package ch.schiller.recording.ui.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ui.workflow.ActivityAction;

// Replacement for the missing library type ch.schiller.recording.ui.acquire.ToggleQRSBeepAction, written from its callers:
// switches the beep at each QRS complex on and off.
public class ToggleQRSBeepAction extends ActivityAction
{
    public static final String KEY = "ToggleQRSBeepAction";

    public ToggleQRSBeepAction()
    {
        super(KEY, I18N.translate(ToggleQRSBeepAction.class, "ToggleQRSBeepAction.Text"), null);
        setEventHandler(event -> setActive(!isActive()));
    }
}

package ch.schiller.settings;

import ch.schiller.ui.workflow.WorkflowDataModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

// Replacement for the missing library type ch.schiller.settings.SettingsModel, written from its callers: the data model
// of the settings activity; locked while the settings must not be changed (e.g. server unavailable).
public class SettingsModel implements WorkflowDataModel
{
    private final BooleanProperty locked = new SimpleBooleanProperty(this, "locked");

    public BooleanProperty lockedProperty()
    {
        return locked;
    }

    public void reset()
    {
        if (!locked.isBound())
        {
            locked.set(false);
        }
    }
}

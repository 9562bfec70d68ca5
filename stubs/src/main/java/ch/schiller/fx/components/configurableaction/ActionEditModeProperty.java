package ch.schiller.fx.components.configurableaction;

import javafx.beans.property.SimpleBooleanProperty;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.ActionEditModeProperty, written from its callers:
// the application-wide flag that is true while the user edits the action bar layouts.
public class ActionEditModeProperty extends SimpleBooleanProperty
{
    public ActionEditModeProperty()
    {
        super(null, "actionEditMode", false);
    }
}

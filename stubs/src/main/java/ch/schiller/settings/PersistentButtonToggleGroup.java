package ch.schiller.settings;

import javafx.scene.control.ToggleGroup;

// Replacement for the missing library type ch.schiller.settings.PersistentButtonToggleGroup, written from its callers: a
// toggle group whose selected toggle stays selected when it is clicked again.
public class PersistentButtonToggleGroup extends ToggleGroup
{
    public PersistentButtonToggleGroup()
    {
        selectedToggleProperty().addListener((obs, oldToggle, newToggle) ->
        {
            if (newToggle == null && oldToggle != null && getToggles().contains(oldToggle))
            {
                selectToggle(oldToggle);
            }
        });
    }
}

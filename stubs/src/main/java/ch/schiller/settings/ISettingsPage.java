package ch.schiller.settings;

import java.util.Collection;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;

// Replacement for the missing library type ch.schiller.settings.ISettingsPage, written from its callers: one page of
// settings in the settings view.
public interface ISettingsPage
{
    String getTitle();

    /** Orders the pages of a category, ascending. */
    int getPosition();

    /** The texts the settings filter finds this page by. */
    Collection<String> getSearchKeys();

    /** The page's content, created on first use. */
    Node getSettingsPageNode();

    /** True while the page must not be edited. */
    BooleanProperty lockedProperty();

    void onDisplay();

    void onHide();
}

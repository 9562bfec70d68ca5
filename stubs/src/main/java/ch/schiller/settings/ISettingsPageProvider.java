package ch.schiller.settings;

import java.util.Collection;

// Replacement for the missing library type ch.schiller.settings.ISettingsPageProvider, written from its callers: a
// category of settings pages; providers registered in ServiceLookup are shown in the settings view.
public interface ISettingsPageProvider
{
    /** Orders the categories, ascending. */
    int getPosition();

    String getCategoryName();

    Collection<ISettingsPage> getSettingsPages();
}

package ch.schiller.ui.search.custom;

import ch.schiller.services.settings.XMLSettingsProperty;

import javafx.beans.property.Property;

// Replacement for the missing library type ch.schiller.ui.search.custom.CustomSearchService, written from its
// callers. Keeps the saved searches of one kind in a user and a global setting.
public class CustomSearchService
{
    private final ECustomSearchType type;
    private final XMLSettingsProperty<CustomSearchList> userSearches;
    private final XMLSettingsProperty<CustomSearchList> globalSearches;

    public CustomSearchService(ECustomSearchType type, XMLSettingsProperty<CustomSearchList> userSearches,
                               XMLSettingsProperty<CustomSearchList> globalSearches)
    {
        this.type = type;
        this.userSearches = userSearches;
        this.globalSearches = globalSearches;
    }

    public ECustomSearchType getType()
    {
        return type;
    }

    /**
     * Removes the search from both lists.
     */
    public void removeCustomSearch(CustomSearch search)
    {
        remove(userSearches, search);
        remove(globalSearches, search);
    }

    // The settings are JavaFX properties holding the list; a new list is set so that listeners see the change.
    @SuppressWarnings("unchecked")
    private static void remove(XMLSettingsProperty<CustomSearchList> setting, CustomSearch search)
    {
        if (setting instanceof Property) {
            Property<CustomSearchList> property = (Property<CustomSearchList>) (Object) setting;
            CustomSearchList current = property.getValue();
            if (current != null) {
                CustomSearchList changed = new CustomSearchList(current.getCustomSearches());
                changed.remove(search);
                property.setValue(changed);
            }
        }
    }
}

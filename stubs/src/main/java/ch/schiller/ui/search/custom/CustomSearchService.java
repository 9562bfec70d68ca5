package ch.schiller.ui.search.custom;

import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;

// Replacement for the missing library type ch.schiller.ui.search.custom.CustomSearchService, written from its
// callers. Keeps the saved searches of one kind in a user and a global setting; each kind makes the search entries
// of its saved searches.
public abstract class CustomSearchService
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

    /** The search entry that runs the saved search. */
    public abstract CustomSearchQueryEntry createSearchQueryEntry(CustomSearch search);

    /** The saved searches of the user, then the global ones. */
    public List<CustomSearch> getCustomSearches()
    {
        List<CustomSearch> searches = new ArrayList<>();
        for (XMLSettingsProperty<CustomSearchList> setting : List.of(userSearches, globalSearches)) {
            if (setting.get() != null) {
                searches.addAll(setting.get().getCustomSearches());
            }
        }
        return searches;
    }

    /** Keeps the search (a new one, or one of the same id replaced) among the user's searches. */
    public void saveCustomSearch(CustomSearch search)
    {
        CustomSearchList changed = new CustomSearchList(userSearches.get() == null ? List.of() : userSearches.get().getCustomSearches());
        changed.add(search);
        userSearches.set(changed);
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

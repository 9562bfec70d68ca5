/*
 * Mirrors the selected search into two settings whenever the observed search value changes. The
 * enum setting records the search type. The string setting records the search's id, but only when
 * that type is the designated custom value. Clearing the selection restores the enum setting's own
 * default and blanks the string.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.ui.search.QueryEntry;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * listener for a search-objects like QuickSearch or GeneralSearch to save the used search in settings
 * @param <E> the enum-class for the type with custom search
 * @param <S> the search type
 */
class SearchChangeListener<E extends Enum<E> & QueryEntry, S extends Search<E>> implements ChangeListener<S> {

    private final EnumSettingsProperty<E> defaultSearchSetting;
    private final StringSettingsProperty defaultCustomSearchSetting;
    private final E customSearchValue;

    public SearchChangeListener(EnumSettingsProperty<E> defaultSearchSetting, StringSettingsProperty defaultCustomSearchSetting, E customSearchValue) {
        this.defaultSearchSetting = defaultSearchSetting;
        this.defaultCustomSearchSetting = defaultCustomSearchSetting;
        this.customSearchValue = customSearchValue;
    }

    public EnumSettingsProperty<E> getDefaultSearchSetting() {
        return defaultSearchSetting;
    }

    public StringSettingsProperty getDefaultCustomSearchSetting() {
        return defaultCustomSearchSetting;
    }

    public E getCustomSearchValue() {
        return customSearchValue;
    }

    @Override
    public void changed(ObservableValue<? extends S> observable, S oldValue, S newValue) {
        // A null selection writes the enum setting's default and clears the id, so no stale custom
        // id stays stored.
        if (newValue == null) {
            defaultSearchSetting.set(defaultSearchSetting.getDefaultValue());
            defaultCustomSearchSetting.set(null);
        } else {
            defaultSearchSetting.set(newValue.getType());
            // Only the custom type needs an id to find its saved search again. For any other type,
            // null is written so that a previous custom id is overwritten.
            defaultCustomSearchSetting.set(newValue.getType() == customSearchValue ? newValue.getId() : null);
        }
    }
}

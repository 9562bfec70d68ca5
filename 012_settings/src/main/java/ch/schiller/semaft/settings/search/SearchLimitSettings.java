/*
 * Declares the global integer setting for the search limit under the key "search.searchlimit" and
 * reports that same key as its section name.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class SearchLimitSettings extends AbstractSettingsProvider {

    public static final IntegerSettingsProperty SEARCH_LIMIT = intSetting(ESettingLevel.GLOBAL, SearchLimitSettings.class, "search.searchlimit", false, 50, 5, 5000);

    @Override
    public String getSectionName() {
        return "search.searchlimit";
    }
}

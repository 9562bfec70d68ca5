/*
 * Declares the XML-backed settings that store saved custom searches. Advanced and rescue searches
 * each get a per-user list and a global list, and there is one per-user inbox search. Each list
 * property passes CustomSearchList together with the concrete search class it holds.
 */
package ch.schiller.semaft.settings.search.custom;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.search.custom.CustomSearchList;

public class CustomSearchSettings extends AbstractSettingsProvider {

    public static final XMLSettingsProperty<CustomSearchList> ADVANCED_RECORDING_SEARCHES =
            xmlSetting(ESettingLevel.USER, CustomSearchSettings.class, "search.custom.advanced", false, new CustomSearchList(), CustomSearchList.class, AdvancedRecordingSearch.class);

    public static final XMLSettingsProperty<CustomSearchList> GLOBAL_ADVANCED_RECORDING_SEARCHES =
            xmlSetting(ESettingLevel.GLOBAL, CustomSearchSettings.class, "search.custom.global.advanced", false, new CustomSearchList(), CustomSearchList.class, AdvancedRecordingSearch.class);

    public static final XMLSettingsProperty<CustomSearchList> RESCUE_RECORDING_SEARCHES =
            xmlSetting(ESettingLevel.USER, CustomSearchSettings.class, "search.custom.rescue", false, new CustomSearchList(), CustomSearchList.class, RescueRecordingSearch.class);

    public static final XMLSettingsProperty<CustomSearchList> GLOBAL_RESCUE_RECORDING_SEARCHES =
            xmlSetting(ESettingLevel.GLOBAL, CustomSearchSettings.class, "search.custom.global.rescue", false, new CustomSearchList(), CustomSearchList.class, RescueRecordingSearch.class);

    /**
     * The default comes from createDefaultInboxSearch. Static initialisation may call that private
     * static method here because methods, unlike static fields, need no declaration order.
     */
    public static final XMLSettingsProperty<AdvancedRecordingSearch> INBOX_SEARCH =
            xmlSetting(ESettingLevel.USER, CustomSearchSettings.class, "search.inbox", false, createDefaultInboxSearch(), AdvancedRecordingSearch.class);

    @Override
    public String getSectionName() {
        return "search.custom";
    }

    /**
     * Only the date mode is set, to Today. Every other criterion stays at its field default, such
     * as empty lists, null filters and zero counts.
     */
    private static AdvancedRecordingSearch createDefaultInboxSearch() {
        AdvancedRecordingSearch search = new AdvancedRecordingSearch();
        search.setDateType(EDateType.Today);
        return search;
    }
}

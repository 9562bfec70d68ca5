/*
 * Declares three user-level boolean settings for card bin handling under the section name
 * "cardbin". CardbinSettingsPage shows them as check boxes and enables the format and skip boxes
 * only while the support box is ticked.
 */
package ch.schiller.semaft.settings.rescue;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class CardbinSettings extends AbstractSettingsProvider {
    
    /**
     * All three properties take the same level, class and trailing false, false arguments; only
     * the key differs.
     */
    public static final BooleanSettingsProperty SUPPORT_CARDBIN = booleanSetting(
        ESettingLevel.USER, CardbinSettings.class, "cardbin.supportcardbin", false, false);
    
    public static final BooleanSettingsProperty FORMAT_CARDBIN = booleanSetting(
        ESettingLevel.USER, CardbinSettings.class, "cardbin.formatcardbin", false, false);
    
    public static final BooleanSettingsProperty SKIP_SHORT_CARDBIN = booleanSetting(
        ESettingLevel.USER, CardbinSettings.class, "cardbin.skipcardbin", false, false);
    
    @Override
    public String getSectionName() {
        return "cardbin";
    }
}

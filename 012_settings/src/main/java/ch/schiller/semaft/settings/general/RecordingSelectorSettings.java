/*
 * Declares the single global boolean setting ENABLED, default false, under the section
 * generalsettings.recordingselector. RecordingSelectorSettingsPage shows it.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class RecordingSelectorSettings extends AbstractSettingsProvider {

    public static final BooleanSettingsProperty ENABLED = booleanSetting(ESettingLevel.GLOBAL, RecordingSelectorSettings.class,
            "generalsettings.recordingselector.enabled", false, Boolean.FALSE);

    @Override
    public String getSectionName() {
        return "generalsettings.recordingselector";
    }
}

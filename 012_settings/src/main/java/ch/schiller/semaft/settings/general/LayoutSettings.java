/*
 * Declares device-level layout settings: the screen size class, the window position and size, and
 * the divider position of the settings activity. The deprecated position properties and their
 * replacements use different keys, so values stored under the old keys are not read through
 * SCREEN_X and SCREEN_Y.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.semaft.base.EScreenSize;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public final class LayoutSettings extends AbstractSettingsProvider {



    public static final EnumSettingsProperty<EScreenSize> SCREEN_SIZE =
            enumSetting(ESettingLevel.DEVICE, LayoutSettings.class, "generalsettings.layout.screensize", false, EScreenSize.class, EScreenSize.Normal);

    @Deprecated
    public static final IntegerSettingsProperty SCREEN_X_DEPRECATED =
            intSetting(ESettingLevel.DEVICE, LayoutSettings.class, "generalsettings.layout.screen.x", false);
    @Deprecated
    public static final IntegerSettingsProperty SCREEN_Y_DEPRECATED =
            intSetting(ESettingLevel.DEVICE, LayoutSettings.class, "generalsettings.layout.screen.y", false);

    /**
     * Unlike width and height, the position properties pass no numeric arguments to intSetting.
     */
    public static final IntegerSettingsProperty SCREEN_X =
            intSetting(ESettingLevel.DEVICE, LayoutSettings.class, "generalsettings.layout.screen.x.v2", false);
    public static final IntegerSettingsProperty SCREEN_Y =
            intSetting(ESettingLevel.DEVICE, LayoutSettings.class, "generalsettings.layout.screen.y.v2", false);
    public static final IntegerSettingsProperty SCREEN_WIDTH =
            intSetting(ESettingLevel.DEVICE, LayoutSettings.class, "generalsettings.layout.screen.width", false, 1280, 0, Integer.MAX_VALUE);
    public static final IntegerSettingsProperty SCREEN_HEIGHT =
            intSetting(ESettingLevel.DEVICE, LayoutSettings.class, "generalsettings.layout.screen.height", false, 1024, 0, Integer.MAX_VALUE);

    public static final IntegerSettingsProperty SETTINGS_DIVIDER_POSITION =
            intSetting(ESettingLevel.DEVICE, LayoutSettings.class, "generalsettings.layout.settingsactivity.dividerposition", false, 25, 0, 100);

    @Override
    public String getSectionName() {
        // The same section name that ActionSettings returns, so both providers report the layout
        // section.
        return "generalsettings.layout";
    }


}

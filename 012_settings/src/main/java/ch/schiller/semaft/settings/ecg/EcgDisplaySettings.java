/*
 * Declares the user-level settings for the digital ECG wave display: grid colour (default Grey),
 * grid colour lightness (Normal) and lead line width (Normal), each an enum property.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

/**
 * Settings for ECG digital wave-form display
 */
public class EcgDisplaySettings extends AbstractSettingsProvider {
    /**
     * Same defaults as the PDF settings, but under separate keys, so screen and PDF can be set
     * apart.
     */
    public static final EnumSettingsProperty<EGridColor> GRID_COLOR =
            enumSetting(ESettingLevel.USER, EcgDisplaySettings.class, "ecgsettings.display.gridcolor",
                    false, EGridColor.class, EGridColor.Grey);

    public static final EnumSettingsProperty<EGridColorLightness> GRID_COLOR_LIGHTNESS =
            enumSetting(ESettingLevel.USER, EcgDisplaySettings.class, "ecgsettings.display.gridcolorlightness",
                    false, EGridColorLightness.class, EGridColorLightness.Normal);

    public static final EnumSettingsProperty<ELineWidth> LEAD_LINE_WIDTH =
            enumSetting(ESettingLevel.USER, EcgDisplaySettings.class, "ecgsettings.display.leadlinewidth",
                    false, ELineWidth.class, ELineWidth.Normal);

    @Override
    public String getSectionName() {
        // Section name; every key declared above starts with this prefix.
        return "ecgsettings.display";
    }
}

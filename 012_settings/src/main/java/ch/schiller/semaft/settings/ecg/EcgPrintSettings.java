/*
 * Declares the three user-level enum settings for printed ECG output, with defaults of grey grid,
 * normal lightness and normal lead line width. Each key starts with the section name returned
 * below.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class EcgPrintSettings extends AbstractSettingsProvider {

    /**
     * EcgPrintSettingsPage uses this both as an editable setting and as input to its wave preview.
     */
    public static final EnumSettingsProperty<EGridColor> GRID_COLOR =
            enumSetting(ESettingLevel.USER, EcgPrintSettings.class, "settings.ecg.print.gridcolor", false, EGridColor.class, EGridColor.Grey);

    public static final EnumSettingsProperty<EGridColorLightness> GRID_COLOR_LIGHTNESS =
            enumSetting(ESettingLevel.USER, EcgPrintSettings.class, "settings.ecg.print.gridcolorlightness", false, EGridColorLightness.class,
                    EGridColorLightness.Normal);

    public static final EnumSettingsProperty<ELineWidth> LEAD_LINE_WIDTH =
            enumSetting(ESettingLevel.USER, EcgPrintSettings.class, "settings.ecg.print.leadlinewidth", false, ELineWidth.class, ELineWidth.Normal);

    @Override
    public String getSectionName() {
        // Shared prefix of the keys of all three settings.
        return "settings.ecg.print";
    }

}

/*
 * Declares the user-level settings for the online ECG display: background, text and grid colours,
 * grid lightness, lead line width, three lead line colours and a flag for inverting the lightness
 * delta.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.fx.components.wavewidget.colortheme.EColor;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.ColorSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import javafx.scene.paint.Color;

public class EcgOnlineDisplaySettings extends AbstractSettingsProvider {
    /**
     * The default background comes from the EColor.Black entry.
     */
    public static final ColorSettingsProperty BACKGROUND_COLOR
            = colorSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.backgroundcolor", false, EColor.Black.getColor());

    public static final EnumSettingsProperty<ELineWidth> LEAD_LINE_WIDTH =
            enumSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.leadlinewidth",
                    false, ELineWidth.class, ELineWidth.Normal);

    /**
     * Lead line colours for good, medium and bad. The good and bad defaults are Color.brighter()
     * versions of green and red; medium is plain yellow.
     */
    public static final ColorSettingsProperty LEAD_LINE_COLOR_GOOD
            = colorSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.leadlinecolor.good", false, Color.GREEN.brighter());

    public static final ColorSettingsProperty LEAD_LINE_COLOR_MEDIUM
            = colorSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.leadlinecolor.medium", false, Color.YELLOW);

    public static final ColorSettingsProperty LEAD_LINE_COLOR_BAD
            = colorSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.leadlinecolor.bad", false, Color.RED.brighter());

    public static final ColorSettingsProperty TEXT_COLOR
            = colorSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.textcolor", false, Color.WHITE);

    /**
     * Unlike the grid colours in EcgDisplaySettings and EcgPdfSettings, this one gets no default
     * colour. The null passed is cast to EGridColor so the call keeps its enum type.
     */
    public static final EnumSettingsProperty<EGridColor> GRID_COLOR =
            enumSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.gridcolor",
                    false, EGridColor.class, (EGridColor) null);

    public static final EnumSettingsProperty<EGridColorLightness> GRID_COLOR_LIGHTNESS =
            enumSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.gridcolorlightness",
                    false, EGridColorLightness.class, EGridColorLightness.Normal);
    
    /**
     * The last false is the default value; the one before it is the same flag every other setting
     * here passes.
     */
    public static final BooleanSettingsProperty INVERT_LIGHTNESS_DELTA =
    		booleanSetting(ESettingLevel.USER, EcgOnlineDisplaySettings.class, "ecgsettings.onlinedisplay.invertlightnessdelta",
    				false, false);

    @Override
    public String getSectionName() {
        // Section name; each key above starts with it.
        return "ecgsettings.onlinedisplay";
    }
}

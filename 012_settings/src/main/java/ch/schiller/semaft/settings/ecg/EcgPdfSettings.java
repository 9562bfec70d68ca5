/*
 * Declares the user-level settings for ECG PDF output: grid colour (Grey), grid lightness
 * (Normal), lead line width (Normal) and curve quality (Medium).
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.reporting.ECurveQuality;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class EcgPdfSettings extends AbstractSettingsProvider {

    /**
     * Defaults equal those in EcgDisplaySettings, but the keys differ, so the PDF can be set apart
     * from the screen display.
     */
    public static final EnumSettingsProperty<EGridColor> GRID_COLOR =
            enumSetting(ESettingLevel.USER, EcgPdfSettings.class, "settings.ecg.pdf.gridcolor",
                    false, EGridColor.class, EGridColor.Grey);

    public static final EnumSettingsProperty<EGridColorLightness> GRID_COLOR_LIGHTNESS =
            enumSetting(ESettingLevel.USER, EcgPdfSettings.class, "settings.ecg.pdf.gridcolorlightness",
                    false, EGridColorLightness.class, EGridColorLightness.Normal);

    public static final EnumSettingsProperty<ELineWidth> LEAD_LINE_WIDTH =
            enumSetting(ESettingLevel.USER, EcgPdfSettings.class, "settings.ecg.pdf.leadlinewidth",
                    false, ELineWidth.class, ELineWidth.Normal);

    /**
     * ECurveQuality comes from the reporting package; Medium is the default.
     */
    public static final EnumSettingsProperty<ECurveQuality> CURVE_QUALITY =
            enumSetting(ESettingLevel.USER, EcgPdfSettings.class, "settings.ecg.pdf.curvequality",
                    false, ECurveQuality.class, ECurveQuality.Medium);

    @Override
    public String getSectionName() {
        // Section name; every key above begins with it.
        return "settings.ecg.pdf";
    }
}

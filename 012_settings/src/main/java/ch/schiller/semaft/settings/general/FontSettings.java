/*
 * Holds the per-user display size choice and derives four font sizes in millimetres from it. Each
 * DoubleBinding depends on SIZE only, so it recomputes when the size setting changes. The
 * conversion reads the vertical DPI at that moment, but a DPI change alone does not invalidate the
 * bindings.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;

public class FontSettings extends AbstractSettingsProvider {



    public static final EnumSettingsProperty<EDisplaySize> SIZE =
	enumSetting(ESettingLevel.USER, FontSettings.class, "generalsettings.font.size", false, EDisplaySize.class, EDisplaySize.Normal);

    /**
     * SIZE must be declared above these lines, because static fields initialize in text order and
     * each binding takes SIZE as its dependency.
     */
    public static final DoubleBinding LARGE_SIZE_MM = Bindings.createDoubleBinding(FontSettings::getLargeFontSizeInMM, SIZE);
    public static final DoubleBinding NORMAL_SIZE_MM = Bindings.createDoubleBinding(FontSettings::getNormalFontSizeInMM, SIZE);
    public static final DoubleBinding SMALL_SIZE_MM = Bindings.createDoubleBinding(FontSettings::getSmallFontSizeInMM, SIZE);
    public static final DoubleBinding TINY_SIZE_MM = Bindings.createDoubleBinding(FontSettings::getTinyFontSizeInMM, SIZE);


    @Override
    public String getSectionName() {
	return "generalsettings.font";
    }


    // ---------------------------------------------------------------------------------------------------
    // Utility methods
    // ---------------------------------------------------------------------------------------------------

    public static double getLargeFontSizeInMM() {
        return getFontSizeInMM(SIZE.get().getLargeFontSize());
    }

    public static double getNormalFontSizeInMM() {
        return getFontSizeInMM(SIZE.get().getNormalFontSize());
    }

    public static double getSmallFontSizeInMM() {
        return getFontSizeInMM(SIZE.get().getSmallFontSize());
    }

    public static double getTinyFontSizeInMM() {
        return getFontSizeInMM(SIZE.get().getTinyFontSize());
    }

    private static double getFontSizeInMM(final float fontSizeInPixel) {
        // Converts pixels to millimetres as size × 25.4 mm per inch ÷ dots per inch. For Normal
        // large text, 24 px at 96 dpi gives 24 × 25.4 / 96 = 6.35 mm.
        return fontSizeInPixel * 25.4f / CanvasUtils.getDpiY();
    }

}

/*
 * Holds device-level screen DPI settings and pushes the chosen DPI into CanvasUtils, which the
 * preview canvases read. initDPI picks the value by DPI_TYPE: a value rounded to whole pixels per
 * millimetre, the primary screen's reported DPI, or MANUAL_DPI (1 to 300, default 96). The same
 * value is used for both X and Y.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import javafx.application.Platform;
import javafx.stage.Screen;

public final class ScreenResolutionSettings extends AbstractSettingsProvider {

    private static final int DEFAULT_DPI = 96;

    public static final EnumSettingsProperty<EDpiType> DPI_TYPE = enumSetting(ESettingLevel.DEVICE, ScreenResolutionSettings.class,
            "generalsettings.screenresolution.dpitype", true, EDpiType.class, EDpiType.OptimizeForScreen);

    public static final IntegerSettingsProperty MANUAL_DPI = intSetting(ESettingLevel.DEVICE, ScreenResolutionSettings.class,
            "generalsettings.screenresolution.dpi", true, DEFAULT_DPI, 1, 300);


    public void initDPI(){
        // When called off the JavaFX thread, the method reposts itself with runLater and returns,
        // so the DPI is applied later rather than before the call returns.
        if(!Platform.isFxApplicationThread()){
            Platform.runLater(this::initDPI);
        }else {
            switch (DPI_TYPE.get()) {
                case OptimizeForScreen: {
                    int dpi = calcOptimizedScreenDpi();
                    CanvasUtils.setDpi(dpi, dpi);
                    break;
                }
                case UseSystemDefaults: {
                    int dpi = getSystemDpi();
                    CanvasUtils.setDpi(dpi, dpi);
                    break;
                }
                case OverwriteSystemDefaults: {
                    int dpi = MANUAL_DPI.get();
                    CanvasUtils.setDpi(dpi, dpi);
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown DPI_TYPE setting value: " + DPI_TYPE.get());
            }
        }
    }

    @Override
    public String getSectionName() {
        return "generalsettings.screenresolution";
    }

    public int getSystemDpi(){
        int systemDpi = Math.round((float)Screen.getPrimary().getDpi());
        // A zero or negative reported DPI falls back to 96.
        return systemDpi <= 0 ? DEFAULT_DPI : systemDpi;
    }

    public int calcOptimizedScreenDpi(){
        // For example, 96 dpi / 25.4 = 3.78 rounds to 4 pixels per mm, and 4 × 25.4 = 101.6 rounds
        // to 102.
        return Math.round(Math.round(getSystemDpi() / 25.4f) * 25.4f); // rounds to reach dpi that generates whole number of pixels per mm
    }
}

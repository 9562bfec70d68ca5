/*
 * Declares the two global XML settings that store the calibration activity's action bar and
 * navigation bar layouts, each with a built-in default. SpirometryCalibrationActivity returns
 * these settings to the workflow.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public final class SpirometryCalibrationLayoutSettings extends AbstractActionLayoutSettingsProvider {
    // class properties
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(
            ESettingLevel.GLOBAL, SpirometryCalibrationLayoutSettings.class,
            "ui.layout.spirometrycalibrationactivity.activitybar", false, getActivityDefaultConfig(),
            ActivityConfig.class);

    /**
     * Global setting for the navigation bar; its default holds only the start action.
     */
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(
            ESettingLevel.GLOBAL, SpirometryCalibrationLayoutSettings.class,
            "ui.layout.spirometrycalibrationactivity.navigationbar", false, getNavigationDefaultConfig(),
            ActivityConfig.class);

    // methods
    public String getSectionName() {
        // The section name is the common prefix of both setting keys above.
        return "ui.layout.spirometrycalibrationactivity";
    }

    /**
     * Default action bar: the calibration view at 0/0, then PDF at 0/12 and print at 0/13. Actions
     * are referenced by their class simple names, so renaming those classes changes the stored
     * keys.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0,
                        ESpirometryCalibrationViews.CalibrationView.getKey()),
                new ActivityConfigElement(0, 12, PdfSpirometryCalibrationAction.class.getSimpleName()),
                new ActivityConfigElement(0, 13, PrintSpirometryCalibrationAction.class.getSimpleName())));
    }

    private static ActivityConfig getNavigationDefaultConfig() {
        // The start action is placed at 4/0 and is referenced by its class simple name.
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(4, 0, StartSpirometryCalibrationAction.class.getSimpleName())));
    }
}

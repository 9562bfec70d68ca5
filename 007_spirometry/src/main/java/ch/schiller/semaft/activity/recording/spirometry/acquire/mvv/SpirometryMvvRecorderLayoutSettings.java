package ch.schiller.semaft.activity.recording.spirometry.acquire.mvv;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

/**
 * Settings implementations for default action layout of spirometric Mvv recorder activity.
 */
public final class SpirometryMvvRecorderLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * The configuration for the activity bar action layout. Make sure to trigger a layout update on the activity
     * structure when changing the layout.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL, SpirometryMvvRecorderLayoutSettings.class,
                    "ui.layout.spirometrymvvrecorderactivity.activitybar", false, getActivityDefaultConfig(),
                    ActivityConfig.class);

    /**
     * The configuration for the navigation bar action layout. Make sure to trigger a layout update on the activity
     * structure when changing the layout.
     */
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL, SpirometryMvvRecorderLayoutSettings.class,
                    "ui.layout.spirometrymvvrecorderactivity.navigationbar", false, getNavigationDefaultConfig(),
                    ActivityConfig.class);

    @Override
    public String getSectionName() {
        // The same prefix that both setting keys above start with.
        return "ui.layout.spirometrymvvrecorderactivity";
    }

    /**
     * Create the default ActivityBar action layout.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        // Default activity bar: MvvView at (0, 0) and RecordingDetail at (0, 1), referenced by
        // their view keys.
        return new ActivityConfig(
                Arrays.asList(new ActivityConfigElement(0, 0, ESpirometryMvvRecorderViews.MvvView.getKey()),
                        new ActivityConfigElement(0, 1, ESpirometryMvvRecorderViews.RecordingDetail.getKey())));
    }

    /**
     * Create the default NavigationBar action layout.
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        // Default navigation bar: the back action at (0, 0) and the start-trial action at (4, 0).
        return new ActivityConfig(Arrays.asList(new ActivityConfigElement(0, 0, "BackAction"),
                new ActivityConfigElement(4, 0, "StartTrialAction")));
    }
}

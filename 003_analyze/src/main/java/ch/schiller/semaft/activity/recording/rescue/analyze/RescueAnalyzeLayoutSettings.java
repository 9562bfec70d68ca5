/*
 * Defines two global XML settings holding the activity-bar and navigation-bar layouts that
 * RescueAnalyzeActivity returns from its layout getters. Their defaults list the six analysis
 * views and the two select report actions for the activity bar, and the back and update actions
 * for the navigation bar.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public final class RescueAnalyzeLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * The key sits under the section name returned by getSectionName; the default config is built
     * once, when the class is initialised.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            RescueAnalyzeLayoutSettings.class, "ui.layout.rescueanalyzeactivity.activitybar", false,
            getActivityDefaultConfig(), ActivityConfig.class);
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            RescueAnalyzeLayoutSettings.class, "ui.layout.rescueanalyzeactivity.navigationbar", false,
            getNavigationDefaultConfig(), ActivityConfig.class);

    @Override
    public String getSectionName() {
        return "ui.layout.rescueanalyzeactivity";
    }

    /**
     * Views are named by their ERescueAnalyzeViews keys and actions by plain strings; the order
     * starts with the AED overview, not the CC analysis view added first in the activity. The
     * actions sit at positions 12 and 13 after the views at 0 to 5.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, ERescueAnalyzeViews.AedOverviewView.getKey()),
                new ActivityConfigElement(0, 1, ERescueAnalyzeViews.CCAnalysisView.getKey()),
                new ActivityConfigElement(0, 2, ERescueAnalyzeViews.AedWaveformView.getKey()),
                new ActivityConfigElement(0, 3, ERescueAnalyzeViews.EventView.getKey()),
                new ActivityConfigElement(0, 4, ERescueAnalyzeViews.VitalSignsView.getKey()),
                new ActivityConfigElement(0, 5, ERescueAnalyzeViews.RecordingDetailView.getKey()),
                new ActivityConfigElement(0, 12, "SelectPdfAction"),
                new ActivityConfigElement(0, 13, "SelectPrintAction"))
        );
    }

    /**
     * Back goes at position (0, 0) and the rescue update action at (4, 0).
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, "BackAction"),
                new ActivityConfigElement(4, 0, "UpdateRescueAction"))
        );
    }
}

/*
 * Declares the two global XML-backed settings that store the spirometry recorder's activity bar
 * and navigation bar layouts, each seeded with a built-in default ActivityConfig, and reports a
 * section name equal to the common prefix of both setting keys.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public final class SpirometryRecorderLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * Built during static initialisation by calling the static default helper below, so that
     * helper must stay static and must not depend on the NAVIGATIONBAR_LAYOUT field declared after
     * it.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL, SpirometryRecorderLayoutSettings.class, "ui.layout.spirometryrecorderactivity.activitybar",
                    false, getActivityDefaultConfig(), ActivityConfig.class);
    /**
     * Same pattern as the activity bar setting, but with its own key suffix and the navigation
     * defaults.
     */
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL, SpirometryRecorderLayoutSettings.class, "ui.layout.spirometryrecorderactivity.navigationbar",
                    false, getNavigationDefaultConfig(), ActivityConfig.class);

    @Override
    public String getSectionName() {
        return "ui.layout.spirometryrecorderactivity";
    }

    /**
     * Default activity bar: the two recorder views are identified by their view keys and placed at
     * positions (0,0) and (0,1).
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, ESpirometryRecorderViews.RecordingDetail.getKey()),
                new ActivityConfigElement(0, 1, ESpirometryRecorderViews.SmokeDetail.getKey())
        ));
    }

    /**
     * Default navigation bar: five actions named by plain strings and placed at first coordinates
     * 0 through 4, each with second coordinate 0.
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, "BackAction"),
                new ActivityConfigElement(1, 0, "StartPostAction"),
                new ActivityConfigElement(2, 0, "StartSpirometryFvcAction"),
                new ActivityConfigElement(3, 0, "StartSpirometrySvcAction"),
                new ActivityConfigElement(4, 0, "StartSpirometryMvvAction")
        ));
    }

}

/*
 * Declares two global-level XML layout settings for the reassign activity's bars, each with a
 * built-in default used as the fallback value.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class RecordingReassignLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * The setting key starts with the section name returned below, and getActivityDefaultConfig()
     * supplies the default.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(
            ESettingLevel.GLOBAL, RecordingReassignLayoutSettings.class,
            "ui.layout.recordingreassignactivity.activitybar", false, getActivityDefaultConfig(),
            ActivityConfig.class);

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(
            ESettingLevel.GLOBAL, RecordingReassignLayoutSettings.class,
            "ui.layout.recordingreassignactivity.navigationbar", false,
            getNavigationDefaultConfig(), ActivityConfig.class);

    public String getSectionName() {
        return "ui.layout.recordingreassignactivity";
    }

    /**
     * Places the patient view at (0, 0) and the work-item view at (0, 1), referring to each view
     * by its key.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, ERecordingReassignViews.ReassignToPatient
                        .getKey()),
                new ActivityConfigElement(0, 1, ERecordingReassignViews.ReassignToWorkitem
                        .getKey())));
    }

    /**
     * Actions are referred to by name strings here: BackAction at (0, 0) and ReassignAction at (4,
     * 0).
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, "BackAction"),
                new ActivityConfigElement(4, 0, "ReassignAction")));
    }
}

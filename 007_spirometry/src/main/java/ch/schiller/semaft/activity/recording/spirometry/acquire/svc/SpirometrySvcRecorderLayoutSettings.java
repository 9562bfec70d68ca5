/*
 * Holds the two global XML layout settings of the SVC recorder activity, one for the activity bar
 * and one for the navigation bar. Each setting is created with a default configuration built by a
 * private static method. Both keys start with the section name that getSectionName returns.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.svc;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public final class SpirometrySvcRecorderLayoutSettings extends AbstractActionLayoutSettingsProvider {
    
    /**
     * Initialising this field calls a static method of this class while the class is loading; that
     * method uses only enum keys, so it has no static state to depend on.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            SpirometrySvcRecorderLayoutSettings.class, "ui.layout.spirometrysvcrecorderactivity.activitybar", false,
            getActivityDefaultConfig(), ActivityConfig.class);
    
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            SpirometrySvcRecorderLayoutSettings.class, "ui.layout.spirometrysvcrecorderactivity.navigationbar", false,
            getNavigationDefaultConfig(), ActivityConfig.class);
    
    @Override
    public String getSectionName() {
        return "ui.layout.spirometrysvcrecorderactivity";
    }
    
    private static ActivityConfig getActivityDefaultConfig() {
        // The element strings must equal ESpirometrySvcRecorderViews.getKey() results, or the
        // views will not be matched.
        return new ActivityConfig(Arrays.asList(new ActivityConfigElement(0, 0, ESpirometrySvcRecorderViews.SvcView.getKey()),
                new ActivityConfigElement(0, 1, ESpirometrySvcRecorderViews.RecordingDetail.getKey())));
    }
    
    private static ActivityConfig getNavigationDefaultConfig() {
        // The default navigation layout holds the back action and the start trial action, named by
        // plain string keys.
        return new ActivityConfig(Arrays.asList(new ActivityConfigElement(0, 0, "BackAction"),
                new ActivityConfigElement(4, 0, "StartTrialAction")));
    }
}

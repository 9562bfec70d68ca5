/*
 * Declares two global XML layout settings for the external analyzer activity: one for its activity
 * bar and one for its navigation bar. Both are keyed under the section that getSectionName
 * returns. The activity-bar default holds one element for the AnalyzerView key, and the
 * navigation-bar default holds one element for "BackAction", both created with the arguments 0, 0.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;
import java.util.List;

/**
 * Layout setting provider for the activity.
 */
public final class ExternalAnalyzerLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * The setting key is the section name followed by ".activitybar"; the navigation setting below
     * uses ".navigationbar".
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            ExternalAnalyzerLayoutSettings.class,
            "ui.layout." + "externalanalyzeractivity.activitybar", false, getActivityDefaultConfig(),
            ActivityConfig.class);
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            ExternalAnalyzerLayoutSettings.class, "ui.layout."
                    + "externalanalyzeractivity.navigationbar",
            false, getNavigationDefaultConfig(), ActivityConfig.class);

    @Override
    public String getSectionName() {
        return "ui.layout.externalanalyzeractivity";
    }

    private static ActivityConfig getActivityDefaultConfig() {
        final List<ActivityConfigElement> views = Arrays.asList(
                new ActivityConfigElement(0, 0, EExternalAnalyzerViews.AnalyzerView.getKey())
                );
        return new ActivityConfig(views);
    }

    private static ActivityConfig getNavigationDefaultConfig() {
        final List<ActivityConfigElement> actions = Arrays.asList(
                new ActivityConfigElement(0, 0, "BackAction")
                );
        return new ActivityConfig(actions);
    }
}

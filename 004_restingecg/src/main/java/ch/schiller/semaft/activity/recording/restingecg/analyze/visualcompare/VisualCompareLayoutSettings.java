/*
 * Declares the two global XML layout settings of the visual compare activity, one for the activity
 * bar and one for the navigation bar, each with a built-in default. The activity bar default holds
 * the four view keys and the display filter action. The navigation bar default holds the back
 * action and the update action.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class VisualCompareLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * Both setting keys start with the section name that getSectionName returns.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL,VisualCompareLayoutSettings.class, "ui.layout.restingecg.visualcompare.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL,VisualCompareLayoutSettings.class, "ui.layout.restingecg.visualcompare.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);


    public String getSectionName() {
        return "ui.layout.restingecg.visualcompare";
    }

    /**
     * These static methods run during the field initializers above and read no other static field
     * of this class, so the field order does not affect them.
     */
    private static ActivityConfig getActivityDefaultConfig(){
        // View entries take their keys from EVisualCompareViews.getKey, e.g.
        // "EVisualCompareViews.Rhythm1xView", while action entries use plain strings.
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0,0, EVisualCompareViews.Rhythm1xView.getKey()),
                new ActivityConfigElement(0,1, EVisualCompareViews.Rhythm2xView.getKey()),
                new ActivityConfigElement(0,2, EVisualCompareViews.AverageView.getKey()),
                new ActivityConfigElement(0,3, EVisualCompareViews.SequentialView.getKey()),
                new ActivityConfigElement(0,13,"DisplayFilterAction")));
    }
    private static ActivityConfig getNavigationDefaultConfig(){
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0,0, "BackAction"),
                new ActivityConfigElement(4,0, "UpdateRestingEcgAction")));
    }
}

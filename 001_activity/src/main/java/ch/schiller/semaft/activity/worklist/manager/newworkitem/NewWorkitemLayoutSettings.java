/*
 * Declares two global XML settings that hold the activity bar and navigation bar layouts of the
 * new work item activity. Each sits under a key in the section that getSectionName returns and has
 * a built-in default config. The defaults come from private static helpers, which run while the
 * static fields are initialized.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerViews;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class NewWorkitemLayoutSettings extends AbstractActionLayoutSettingsProvider {

    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT
        = xmlSetting( ESettingLevel.GLOBAL,
                      NewWorkitemLayoutSettings.class,
                      "ui.layout.newworkitemactivity.activitybar",
                      false,
                      getActivityDefaultConfig(),
                      ActivityConfig.class );

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT
        = xmlSetting( ESettingLevel.GLOBAL,
                      NewWorkitemLayoutSettings.class,
                      "ui.layout.newworkitemactivity.navigationbar",
                      false,
                      getNavigationDefaultConfig(),
                      ActivityConfig.class );

    @Override
    public String getSectionName() {
        // Shares its prefix with both setting keys above.
        return "ui.layout.newworkitemactivity";
    }

    /**
     * The default activity bar has one element, the NewWorkitem view key, with both numbers 0.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig( Arrays.asList(
            new ActivityConfigElement( 0, 0, EWorklistManagerViews.NewWorkitem.getKey() ) ) );
    }

    /**
     * Creates the default configuration.
     *
     * @return The default configuration.
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        // The default navigation bar lists BackAction, then InsertWorkitemAction. The insert entry
        // uses InsertWorkitemAction.KEY, so it follows any change to that constant, while
        // BackAction is a literal string.
        return new ActivityConfig(
            Arrays.asList(
                new ActivityConfigElement( 0, 0, "BackAction" ),
                new ActivityConfigElement( 4, 0, InsertWorkitemAction.KEY ) ) );

    }
}

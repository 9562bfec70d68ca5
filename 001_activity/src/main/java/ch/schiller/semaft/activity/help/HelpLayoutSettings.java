/*
 * Declares the two globally stored layout settings for the help activity's action bars, both held
 * as ActivityConfig values under the ui.layout.helpactivity section. The activity bar defaults to
 * a list of help views plus the handbook action, and the navigation bar defaults to an empty
 * configuration.
 */
package ch.schiller.semaft.activity.help;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

/**
 * Stores the layout configuration for the activity bar on the help activity.
 *
 */
public class HelpLayoutSettings extends AbstractActionLayoutSettingsProvider {

	/**
	 * The default is computed once, when the class initializes, so the mode check in
	 * getDefaultConfig is not run again later.
	 */
	public static final XMLSettingsProperty<ActivityConfig> HELP_ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, HelpLayoutSettings.class,
			"ui.layout.helpactivity.activitybar", false, getDefaultConfig(), ActivityConfig.class);

	/**
	 * Starts from an empty configuration, so no entries are placed by default.
	 */
	public static final XMLSettingsProperty<ActivityConfig> HELP_NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, HelpLayoutSettings.class,
			"ui.layout.helpactivity.navigationbar", false, new ActivityConfig(), ActivityConfig.class);

	@Override
	public String getSectionName() {
		return "ui.layout.helpactivity";
	}

	/**
	 * Returns the default ActivityConfig.
	 */
	private static ActivityConfig getDefaultConfig() {
		// In this mode the Support view is added, and the handbook action moves from index 2 to
		// index 3 of the second argument.
		if (ESemaMode.isCS104System()) {
			return new ActivityConfig(Arrays.asList(//
					new ActivityConfigElement(0, 0, EHelpViews.About.getKey()),//
					new ActivityConfigElement(0, 1, EHelpViews.Logging.getKey()),//
					new ActivityConfigElement(0, 2, EHelpViews.Support.getKey()),//
					new ActivityConfigElement(0, 3, OpenHandbookAction.KEY)//
			));
		} else {
			return new ActivityConfig(Arrays.asList(//
					new ActivityConfigElement(0, 0, EHelpViews.About.getKey()),//
					new ActivityConfigElement(0, 1, EHelpViews.Logging.getKey()),//
					new ActivityConfigElement(0, 2, OpenHandbookAction.KEY)//
			));
		}
	}
}

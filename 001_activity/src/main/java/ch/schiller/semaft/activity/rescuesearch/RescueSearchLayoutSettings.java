/*
 * Declares two global, XML-stored layout settings for the rescue search activity, each created
 * once in the static initializer through the inherited xmlSetting factory. The activity bar
 * defaults to one row of five entries. The navigation bar defaults to an empty ActivityConfig.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class RescueSearchLayoutSettings extends AbstractActionLayoutSettingsProvider {

	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT;
	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT;

	static {
		// Both keys begin with the string returned by getSectionName, so the two settings sit in
		// that section.
		ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
										RescueSearchLayoutSettings.class,
										"ui.layout.rescuesearchactivity.activitybar",
										false,
										getActivityDefaultConfig(),
										ActivityConfig.class);

		NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
										  RescueSearchLayoutSettings.class,
										  "ui.layout.rescuesearchactivity.navigationbar",
										  false,
										  new ActivityConfig(),
										  ActivityConfig.class);
	}

	@Override
	public String getSectionName() { return "ui.layout.rescuesearchactivity"; }

	/**
	 * All five entries share 0 as first argument and take 0 to 4 as second, so the search view key
	 * comes first, followed by four actions named by plain strings rather than enum keys.
	 */
	private static ActivityConfig getActivityDefaultConfig() {
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, ERescueSearchViews.RescueSearch.getKey()),
				new ActivityConfigElement(0, 1, "AnalyzeRecordingAction"),
				new ActivityConfigElement(0, 2, "DeleteRecordingAction"),
				new ActivityConfigElement(0, 3, "UnlockRecordingAction"),
				new ActivityConfigElement(0, 4, "StartReassignAction")));
	}

}

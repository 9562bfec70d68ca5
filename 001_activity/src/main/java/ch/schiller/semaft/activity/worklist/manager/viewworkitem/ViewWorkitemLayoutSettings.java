/*
 * Declares the two global XML settings that hold the activity-bar and navigation-bar layouts of
 * the view-workitem screen, each keyed under the section name and created with a built-in default.
 * By default the activity bar shows only the ViewWorkitem view at position 0,0, and the navigation
 * bar has the back action at 0,0 and the update action at 4,0.
 */
package ch.schiller.semaft.activity.worklist.manager.viewworkitem;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerViews;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public final class ViewWorkitemLayoutSettings extends AbstractActionLayoutSettingsProvider {
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, ViewWorkitemLayoutSettings.class, "ui.layout.viewworkitemactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);
	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, ViewWorkitemLayoutSettings.class, "ui.layout.viewworkitemactivity.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);

	public String getSectionName() {
		return "ui.layout.viewworkitemactivity";
	}

	private static ActivityConfig getActivityDefaultConfig() {
		// The element is identified by the view's key, so the default layout has to use the same
		// key as EWorklistManagerViews.ViewWorkitem.
		return new ActivityConfig(Arrays.asList(new ActivityConfigElement(0, 0, EWorklistManagerViews.ViewWorkitem
				.getKey())));
	}

	private static ActivityConfig getNavigationDefaultConfig() {
		// Actions are referenced by string key: the literal "BackAction" and
		// UpdateWorkitemAction.KEY; changing either key would leave this default pointing at a
		// name that no action uses.
		return new ActivityConfig(
				Arrays.asList(new ActivityConfigElement(0, 0, "BackAction"),
						new ActivityConfigElement(4, 0, UpdateWorkitemAction.KEY)));
	}
}

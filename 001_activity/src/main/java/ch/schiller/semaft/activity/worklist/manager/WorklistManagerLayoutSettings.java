/*
 * Declares the two global XML layout settings that WorklistManagerActivity returns for its
 * activity bar and navigation bar. The activity bar default lists the worklist view and the four
 * actions by key; the navigation bar default is a no-argument ActivityConfig.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

/**
 * Layouts for the WorklistManagerActivity
 */
public class WorklistManagerLayoutSettings extends AbstractActionLayoutSettingsProvider
{
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			WorklistManagerLayoutSettings.class, "ui.layout.worklistmanageractivity.activitybar", false,
			getActivityDefaultConfig(), ActivityConfig.class);
	
	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			WorklistManagerLayoutSettings.class, "ui.layout.worklistmanageractivity.navigationbar", false,
			new ActivityConfig(), ActivityConfig.class);

	public String getSectionName()
	{
		return "ui.layout.worklistmanageractivity";
	}
	
	private static ActivityConfig getActivityDefaultConfig()
    {
        // Every entry has 0 as first argument and 0 to 4 as second; cancel and finish take their
        // keys from the action constants, while new and view use literal strings.
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, EWorklistManagerViews.Worklist.getKey()),
                new ActivityConfigElement(0, 1, "NewWorkitemAction"),
        		new ActivityConfigElement(0, 2, "ViewWorkitemAction"),
        		new ActivityConfigElement(0, 3, ChangeWorkitemStateAction.CANCEL_KEY),
        		new ActivityConfigElement(0, 4, ChangeWorkitemStateAction.FINISH_KEY)));
    }
}

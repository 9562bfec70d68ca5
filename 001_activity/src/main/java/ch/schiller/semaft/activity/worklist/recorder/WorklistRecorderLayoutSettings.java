/*
 * Declares global XML settings for the layouts of the worklist search activity's activity bar and
 * navigation bar. Both defaults are computed when the class is initialized. The activity-bar
 * default holds only the worklist search view. The navigation-bar default holds fetch and cancel
 * actions, plus a start action for each recorder option the license contains.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorklistRecorderLayoutSettings extends AbstractActionLayoutSettingsProvider {

	/**
	 * The default value is evaluated during static initialization, so getNavigationDefaultConfig
	 * queries the license service at that time. A license change after that point does not alter
	 * the stored default.
	 */
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			WorklistRecorderLayoutSettings.class, "ui.layout.worklistsearchactivity.activitybar", false,
			getActivityDefaultConfig(), ActivityConfig.class);
	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			WorklistRecorderLayoutSettings.class, "ui.layout.worklistsearchactivity.navigationbar", false,
			getNavigationDefaultConfig(), ActivityConfig.class);

	public String getSectionName() {
		return "ui.layout.worklistsearchactivity";
	}

	private static ActivityConfig getActivityDefaultConfig() {
		return new ActivityConfig(Arrays.asList(new ActivityConfigElement(0, 0,
				EWorklistRecorderViews.WorklistSearch.getKey())));
	}

	private static ActivityConfig getNavigationDefaultConfig() {
		List<ActivityConfigElement> elements = new ArrayList<>();
		// Each action keeps its own first-argument value even when earlier optional ones are left
		// out. For example, if only the exercise option is licensed, the values are 0, 1 and 3.
		elements.add(new ActivityConfigElement(0, 0, "FetchWorklistAction"));
		elements.add(new ActivityConfigElement(1, 0, "CancelWorkitemAction"));
		// The license service is looked up again for each of the three option checks.
		if(ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.SpiroRecorder)) {
			elements.add(new ActivityConfigElement(2, 0, "StartSpirometryRecorderAction"));
		}
		if(ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExerciseRecorder)) {
			elements.add(new ActivityConfigElement(3, 0, "StartExerciseRecorderAction"));
		}
		if(ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.RestingRecorder)) {
			elements.add(new ActivityConfigElement(4, 0, "StartRestingRecorderAction"));
		}
		return new ActivityConfig(elements);
	}
}

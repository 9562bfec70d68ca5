/*
 * Defines the global XML settings that hold the activity bar and navigation bar layouts of
 * NewPatientActivity, each with a built-in default. The activity bar defaults to the patient view
 * above the visit view, and the navigation bar to the back action and the insert action.
 */
package ch.schiller.semaft.activity.patient.newpatient;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.activity.patient.EPatientViews;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

/**
 * Special settings for the {@link NewPatientActivity}.
 */
public class NewPatientLayoutSettings extends AbstractActionLayoutSettingsProvider {
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT =
			xmlSetting(ESettingLevel.GLOBAL,
					NewPatientLayoutSettings.class,
					"ui.layout.newpatientactivity.activitybar",
					false,
					getActivityDefaultConfig(),
					ActivityConfig.class);

	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT =
			xmlSetting(ESettingLevel.GLOBAL,
					NewPatientLayoutSettings.class,
					"ui.layout.newpatientactivity.navigationbar",
					false,
					getNavigationDefaultConfig(),
					ActivityConfig.class);

	@Override
	public String getSectionName() {
		// The section name is the common prefix of both setting keys above.
		return "ui.layout.newpatientactivity";
	}

	private static ActivityConfig getActivityDefaultConfig() {

		// The two views share column 0, in rows 0 and 1, and are identified by their EPatientViews
		// keys.
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, EPatientViews.NewPatient.getKey()),
				new ActivityConfigElement(0, 1, EPatientViews.NewVisit.getKey())));
	}

	private static ActivityConfig getNavigationDefaultConfig() {

		// The action strings must match the actions' KEY values; "InsertPatientAction" equals
		// InsertPatientAction.KEY. Column 4 places the insert action apart from the back action in
		// column 0.
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, "BackAction"),
				new ActivityConfigElement(4, 0, "InsertPatientAction")));
	}
}

/*
 * Declares the two global layout settings of the recording import activity, one for the activity
 * bar and one for the navigation bar, each stored as XML with a built-in default arrangement of
 * view and action keys. Both defaults are static final fields, so they are built once when the
 * class is initialized. The license check in the activity-bar default is therefore evaluated only
 * at that moment.
 */
package ch.schiller.semaft.activity.importexport.imp;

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

/**
 * Layout Settings for the recording import activity
 */
public class RecordingImportLayoutSettings extends AbstractActionLayoutSettingsProvider
{
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, RecordingImportLayoutSettings.class, "ui.layout.recordingimportactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);

	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, RecordingImportLayoutSettings.class, "ui.layout.recordingimportactivity.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);

	@Override
	public String getSectionName()
	{
		return "ui.layout.recordingimportactivity";
	}

	/**
	 * Builds the activity-bar default. The import and log views always go at (0,0) and (0,1). The
	 * new-patient and edit-patient actions are added at (0,2) and (0,3) only when the licensed
	 * options include RescueSearchAndCardBin, so an unlicensed install gets two elements instead
	 * of four.
	 */
	private static ActivityConfig getActivityDefaultConfig()
	{
		List<ActivityConfigElement> elements = new ArrayList<>();

		elements.add(new ActivityConfigElement(0, 0, ERecordingImportViews.Import.getKey()));
		elements.add(new ActivityConfigElement(0, 1, ERecordingImportViews.Log.getKey()));

		// Needs an ILicenseService registered with ServiceLookup before this class is first
		// loaded, because the lookup runs inside a static initializer.
		if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.RescueSearchAndCardBin))
		{
			elements.add(new ActivityConfigElement(0, 2, "NewPatientAction"));
			elements.add(new ActivityConfigElement(0, 3, "EditPatientAction"));
		}

		return new ActivityConfig(elements);
	}

	private static ActivityConfig getNavigationDefaultConfig()
	{
		// The navigation-bar default has exactly one element, the import-recording action at
		// (4,0).
		final List<ActivityConfigElement> elements = Arrays.asList(new ActivityConfigElement(4, 0, "ImportRecordingAction"));
		return new ActivityConfig(elements);
	}
}

/*
 * Supplies the default layouts of the patient search screen's activity bar and navigation bar as
 * global XML settings. Both defaults are built once, during class initialization, when the two
 * static fields are created. Each default joins a fixed set of actions with entries that depend on
 * license options, and the activity bar also depends on the network bootstrap setting. The license
 * service is looked up during that initialization, so it must be resolvable before this class is
 * first loaded.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.patient.EPatientViews;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.List;

public class PatientSearchLayoutSettings extends AbstractActionLayoutSettingsProvider{

	/**
	 * The default is computed once, at class load. License options or the NETWORK setting changed
	 * later do not change this default value.
	 */
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, PatientSearchLayoutSettings.class, "ui.layout.patientsearchactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);
	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, PatientSearchLayoutSettings.class, "ui.layout.patientsearchactivity.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);
	
	@Override
	public String getSectionName() {
		return "ui.layout.patientsearchactivity";
	}	
	
	/**
	 * The first index stays 0, and the second index counts up with no gaps. rowIdx continues after
	 * the fixed entries 0 to 4, so an optional entry that is left out does not leave a hole.
	 * Example: with ExternalAnalyzer licensed, no network and ReassignRecordings licensed,
	 * ExternalToolAction gets 5, DeleteRecordingAction gets 6 and StartReassignAction gets 7.
	 */
	private static ActivityConfig getActivityDefaultConfig(){
		List<ActivityConfigElement> elements = new ArrayList<>();
		elements.add(new ActivityConfigElement(0, 0, EPatientViews.PatientSearch.getKey()));
		elements.add(new ActivityConfigElement(0, 1, "NewPatientAction"));
		elements.add(new ActivityConfigElement(0, 2, "EditPatientAction"));
		elements.add(new ActivityConfigElement(0, 3, "DeletePatientAction"));
		elements.add(new ActivityConfigElement(0, 4, "AnalyzeRecordingAction"));
		int rowIdx = 5;
		final ILicenseService licenseService = ServiceLookup.lookup(ILicenseService.class);
		if (licenseService.getOptions().contains(EOption.ExternalAnalyzer)) {
			elements.add(new ActivityConfigElement(0, rowIdx++, "ExternalToolAction"));
		}
		
		elements.add(new ActivityConfigElement(0, rowIdx++, "DeleteRecordingAction"));
		if (BootstrapSettingsProvider.NETWORK.get()) {
			elements.add(new ActivityConfigElement(0, rowIdx++, "UnlockRecordingAction"));
		}

		if (licenseService.getOptions().contains(EOption.ReassignRecordings)) {
			// rowIdx is not incremented because this is the last entry added.
			elements.add(new ActivityConfigElement(0, rowIdx, "StartReassignAction"));
		}
		return new ActivityConfig(elements);
	}

	/**
	 * Unlike the activity bar, each recorder action has a fixed first index and the second index
	 * is 0. Unlicensed recorders therefore leave their slot empty instead of shifting the others.
	 * Example: with only ExerciseRecorder licensed, the list holds just (3, 0).
	 */
	private static ActivityConfig getNavigationDefaultConfig(){
		List<ActivityConfigElement> elements = new ArrayList<>();
		final ILicenseService licenseService = ServiceLookup.lookup(ILicenseService.class);
		if(licenseService.getOptions().contains(EOption.SpiroRecorder)) {
			elements.add(new ActivityConfigElement(2, 0, "StartSpirometryRecorderAction"));
		}
		if (licenseService.getOptions().contains(EOption.ExerciseRecorder)) {
			elements.add(new ActivityConfigElement(3, 0, "StartExerciseRecorderAction"));
		}
		if (licenseService.getOptions().contains(EOption.RestingRecorder)) {
			elements.add(new ActivityConfigElement(4, 0, "StartRestingRecorderAction"));
		}			
		return new ActivityConfig(elements);
	}
}

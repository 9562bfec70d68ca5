/*
 * Defines two global XML-backed layout settings for the settings activity, the activity bar and
 * the navigation bar, both under the section key returned by getSectionName. Both defaults are
 * built while the class initialises its static fields. The activity bar lists the settings views
 * in a fixed order. The export-audit-log and user-management views are added only when the network
 * bootstrap setting is false. The navigation bar defaults to an empty layout.
 */
package ch.schiller.semaft.settings;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.ESettingsViews;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsLayoutSettings extends AbstractActionLayoutSettingsProvider {
	
	/**
	 * The default comes from getActivityDefaultConfig, which runs once when the class initialises,
	 * so the NETWORK value at that moment fixes the default for the life of the class.
	 */
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, SettingsLayoutSettings.class, 
			"ui.layout.settingsactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);
	
	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, SettingsLayoutSettings.class, 
			"ui.layout.settingsactivity.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);
	
	@Override
	public String getSectionName() {
		return "ui.layout.settingsactivity";
	}
	
	private static ActivityConfig getActivityDefaultConfig() {
		final List<ActivityConfigElement> elements = new ArrayList<>();
		elements.add(new ActivityConfigElement(0, 0, ESettingsViews.SettingsView.getKey()));
		elements.add(new ActivityConfigElement(0, 1, ESettingsViews.ChangePasswordView.getKey()));
		elements.add(new ActivityConfigElement(0, 2, ESettingsViews.ImportSettingsView.getKey()));
		elements.add(new ActivityConfigElement(0, 3, ESettingsViews.ExportSettingsView.getKey()));
		elements.add(new ActivityConfigElement(0, 4, ESettingsViews.ResetSettingsView.getKey()));
		
		// When NETWORK is false, the audit log export and user management views are added,
		// continuing the sequence after ResetSettingsView; otherwise the default holds only the
		// five views above.
		if(!BootstrapSettingsProvider.NETWORK.get()) {
			elements.add(new ActivityConfigElement(0, 5, ESettingsViews.ExportAuditLogView.getKey()));
			elements.add(new ActivityConfigElement(0, 6, ESettingsViews.UserManagementView.getKey()));
		}
		
		return new ActivityConfig(elements);
	}
	
	
	private static ActivityConfig getNavigationDefaultConfig() {
		return new ActivityConfig(Collections.emptyList());
	}

}

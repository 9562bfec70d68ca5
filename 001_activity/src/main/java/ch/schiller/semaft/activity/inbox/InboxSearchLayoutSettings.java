/*
 * Declares the two global layout settings of the inbox search activity: the activity bar layout,
 * whose default lists the view and the actions, and the navigation bar layout, whose default is an
 * empty config. Both are static finals, so the activity bar default is computed once when the
 * class initializes, reading the license options and the NETWORK setting at that moment.
 */
package ch.schiller.semaft.activity.inbox;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the layout settings of the InboxSearch activity are stored.
 */
public class InboxSearchLayoutSettings extends AbstractActionLayoutSettingsProvider {

	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT =
			xmlSetting(ESettingLevel.GLOBAL, InboxSearchLayoutSettings.class, "ui.layout.inboxsearchactivity.activitybar", false,
					getActivityDefaultConfig(), ActivityConfig.class);

	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			InboxSearchLayoutSettings.class, "ui.layout.inboxsearchactivity.navigationbar", false, new ActivityConfig(), ActivityConfig.class);

	public String getSectionName() {
		return "ui.layout.inboxsearchactivity";
	}

	/**
	 * Places the entries in column 0, one per row in this order: view, analyze, optional external
	 * tool, delete, optional unlock, optional reassign. With both license options and network
	 * enabled, the rows run 0 to 5; with none of the optional entries, view, analyze and delete
	 * take rows 0 to 2.
	 */
	private static ActivityConfig getActivityDefaultConfig() {
		int rowIdx = 0;

		final List<ActivityConfigElement> elements = new ArrayList<>();
		elements.add(new ActivityConfigElement(0, rowIdx++, EInboxSearchViews.InboxSearch.getKey()));
		elements.add(new ActivityConfigElement(0, rowIdx++, "AnalyzeRecordingAction"));
		if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExternalAnalyzer)) {
			elements.add(new ActivityConfigElement(0, rowIdx++, "ExternalToolAction"));
		}
		elements.add(new ActivityConfigElement(0, rowIdx++, "DeleteRecordingAction"));
		if (BootstrapSettingsProvider.NETWORK.get()) {
			elements.add(new ActivityConfigElement(0, rowIdx++, "UnlockRecordingAction"));
		}
		if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ReassignRecordings)) {
			// This is the last entry, so rowIdx is used without being incremented.
			elements.add(new ActivityConfigElement(0, rowIdx, "StartReassignAction"));
		}

		return new ActivityConfig(elements);
	}
}

/*
 * Declares two global, XML-stored layout settings for the recording search activity, keyed under
 * the section name that getSectionName returns. The activity bar default is built once, when the
 * class is initialised, by getActivityDefaultConfig. That default lists the search view and its
 * actions in sequence and includes some of them only when a license option or the network
 * bootstrap setting is on. The navigation bar defaults to an empty ActivityConfig.
 */
package ch.schiller.semaft.activity.recordingsearch;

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

public class RecordingSearchLayoutSettings extends AbstractActionLayoutSettingsProvider {
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL, RecordingSearchLayoutSettings.class,
                    "ui.layout.recordingsearchactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL, RecordingSearchLayoutSettings.class,
                    "ui.layout.recordingsearchactivity.navigationbar", false, new ActivityConfig(),
                    ActivityConfig.class);

    @Override
    public String getSectionName() {
        return "ui.layout.recordingsearchactivity";
    }

    /**
     * Every element shares the first coordinate 0, and rowIdx grows only when an element is
     * actually added, so rows stay gap-free. For example, with ExternalAnalyzer licensed, network
     * off and no ReassignRecordings, the rows are: search view 0, analyze 1, external tool 2,
     * delete 3.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        int rowIdx = 0;
        List<ActivityConfigElement> elements = new ArrayList<>();
        elements.add(new ActivityConfigElement(0, rowIdx++, ERecordingSearchViews.RecordingSearch.getKey()));
        elements.add(new ActivityConfigElement(0, rowIdx++, "AnalyzeRecordingAction"));
        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExternalAnalyzer)) {
            elements.add(new ActivityConfigElement(0, rowIdx++, "ExternalToolAction"));
        }
        elements.add(new ActivityConfigElement(0, rowIdx++, "DeleteRecordingAction"));
        if (BootstrapSettingsProvider.NETWORK.get()) {
            elements.add(new ActivityConfigElement(0, rowIdx++, "UnlockRecordingAction"));
        }
        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ReassignRecordings)) {
            elements.add(new ActivityConfigElement(0, rowIdx++, "StartReassignAction"));
        }
        return new ActivityConfig(elements);
    }
}

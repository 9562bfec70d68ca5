/*
 * Declares two global, XML-backed layout settings for the spirometry analysis activity: one for
 * the activity bar and one for the navigation bar. Each setting gets a built-in default layout.
 * The defaults are built by the private factory methods while the static fields are initialized.
 * The settings share the section name returned by getSectionName as their key prefix.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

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

public class SpirometryAnalyzeLayoutSettings extends AbstractActionLayoutSettingsProvider{

    /**
     * The default passed here is computed once, during class initialization, so this class must
     * not be loaded before the helper methods' dependencies are usable.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT
            = xmlSetting(ESettingLevel.GLOBAL, SpirometryAnalyzeLayoutSettings.class,
            "ui.layout.spirometryanalyzeactivity.activitybar", false, getActivityDefaultConfig(),
            ActivityConfig.class);

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT
            = xmlSetting(ESettingLevel.GLOBAL, SpirometryAnalyzeLayoutSettings.class,
            "ui.layout.spirometryanalyzeactivity.navigationbar", false, getNavigationDefaultConfig(),
            ActivityConfig.class);

    @Override
    public String getSectionName() {
        // This must stay equal to the prefix of both setting keys above, so the settings group
        // under one section.
        return "ui.layout.spirometryanalyzeactivity";
    }

    private static ActivityConfig getActivityDefaultConfig() {
        // The five analysis views take positions (0,0) to (0,4), and the PDF and print actions
        // take (0,12) and (0,13).
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, ESpirometryAnalyzeViews.FvcView.getKey()),
                new ActivityConfigElement(0, 1, ESpirometryAnalyzeViews.SvcView.getKey()),
                new ActivityConfigElement(0, 2, ESpirometryAnalyzeViews.MvvView.getKey()),
                new ActivityConfigElement(0, 3, ESpirometryAnalyzeViews.MeasurementsView.getKey()),
                new ActivityConfigElement(0, 4, ESpirometryAnalyzeViews.RecordingDetailView.getKey()),
                new ActivityConfigElement(0, 12, "SelectPdfAction"),
                new ActivityConfigElement(0, 13, "SelectPrintAction")
        ));
    }

    private static ActivityConfig getNavigationDefaultConfig(){
        List<ActivityConfigElement> defaultConfigElements = new ArrayList<>();

        defaultConfigElements.add(new ActivityConfigElement(0, 0, "BackAction"));

        // The license service is queried only once, when the static field is initialized, so a
        // later license change does not alter this default. Without the SpiroRecorder option, the
        // default holds just the back and update actions.
        if(ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.SpiroRecorder)) {
            defaultConfigElements.add(new ActivityConfigElement(1, 0, "StartPostAction"));
        }

        defaultConfigElements.add(new ActivityConfigElement(4, 0, "UpdateSpirometryAction"));

        return new ActivityConfig(defaultConfigElements);
    }
}

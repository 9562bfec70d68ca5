/*
 * Supplies the global XML layout settings for the PDF analysis activity's activity bar and
 * navigation bar, both in the "ui.layout.pdfanalyzeactivity" section. Each setting has a default
 * ActivityConfig that is built once during static initialization. The elements of that config
 * refer to views or actions by their key strings.
 */
package ch.schiller.semaft.recording.analyze.pdf;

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

public class PdfAnalyzeLayoutSettings extends AbstractActionLayoutSettingsProvider
{

    @Override
    public String getSectionName()
    {
        return "ui.layout.pdfanalyzeactivity";
    }

    /**
     * Static initialization runs getActivityDefaultConfig, so the default layout reflects the
     * license options as they are when this class loads.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            PdfAnalyzeLayoutSettings.class, "ui.layout.pdfanalyzeactivity.activitybar", false,
            getActivityDefaultConfig(), ActivityConfig.class);

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            PdfAnalyzeLayoutSettings.class, "ui.layout.pdfanalyzeactivity.navigationbar", false,
            getNavigationDefaultConfig(), ActivityConfig.class);

    private static ActivityConfig getActivityDefaultConfig()
    {
        // Each rowIdx++ places the next element one row lower in column 0. With the
        // ExternalAnalyzer option the rows are PdfView 0, ExternalAnalyzerAction 1 and
        // RecordingDetailView 2; without it RecordingDetailView moves to row 1.
        int rowIdx = 0;
        List<ActivityConfigElement> elements = new ArrayList<>();
        elements.add(new ActivityConfigElement(0, rowIdx++ ,
                EPdfAnalyzeViews.PdfView.getKey()));
        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExternalAnalyzer))
        {
            elements.add(new ActivityConfigElement(0, rowIdx++, "ExternalAnalyzerAction"));
        }
        elements.add(new ActivityConfigElement(0, rowIdx++ ,
                EPdfAnalyzeViews.RecordingDetailView.getKey()));
        return new ActivityConfig(elements);
    }
    private static ActivityConfig getNavigationDefaultConfig()
    {
        // By default the navigation bar holds a single BackAction element at column 0, row 0.
        return new ActivityConfig(Arrays.asList(new ActivityConfigElement(0, 0, "BackAction")));
    }

}

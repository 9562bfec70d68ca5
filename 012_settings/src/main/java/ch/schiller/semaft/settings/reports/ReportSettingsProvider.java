/*
 * Registers the Reports settings category and returns a new list of its pages on each call: the
 * general, header, printer and PDF pages always, followed by the format and combine-reports pages
 * only when at least one analyzer recording type is supported.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ReportSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    public ReportSettingsProvider() {
        super(ESettingsCategory.Reports);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        Collection<ISettingsPage> pages = new ArrayList<>();
        pages.addAll(Arrays.asList(new AbstractSettingsPage[] {
            new ReportGeneralSettingsPage(),
            new ReportHeaderSettingsPage(),
            new ReportPrinterSettingsPage(),
            new ReportPdfSettingsPage()
        }));
        // Only analyzer types are checked here, so a setup with recorder types alone gets no
        // format or combine pages.
        if (!SupportedRecordingTypes.getAnalyzerTypes().isEmpty()){
            pages.addAll(Arrays.asList(new AbstractReportSettingsPage[] {
                new ReportFormatSettingsPage(),
                new CombineReportsSettingsPage()
            }));
        }
        return pages;
    }
}

/*
 * Supplies the settings pages for the ECG category and picks them by licence options each time
 * pages are requested.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class EcgSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    public EcgSettingsProvider() {
        super(ESettingsCategory.ECG);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        // A new list and new page instances are created on every call; if none of the three
        // licence options is present, the empty list is returned.
        Collection<ISettingsPage> pages = new ArrayList<>();

        // Any one of the three options adds five pages: general, display analyzer, print, PDF and
        // display filter.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes) ||
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder) ||
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            pages.addAll(Arrays.asList(
                    new EcgGeneralSettingsPage(),
                    new EcgDisplayAnalyzerSettingsPage(),
                    new EcgPrintSettingsPage(),
                    new EcgPdfSettingsPage(),
                    new DisplayFilterSettingsPage()
            ));
        }
        // The power line filter page needs a recorder option. A licence with only
        // AnalyzeAllRecordingTypes gets the five pages above without it, while RestingRecorder
        // alone yields all six.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder) ||
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            pages.add(new PowerlineFilterSettingsPage());
        }

        return pages;
    }

}

/*
 * Supplies the settings pages of the Rescue category, choosing them by license option each time
 * getSettingsPages is called.
 */
package ch.schiller.semaft.settings.rescue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Collection;

public final class RescueSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    
    public RescueSettingsProvider() {
        super(ESettingsCategory.Rescue);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        final Collection<ISettingsPage> pages = new ArrayList<>();
        // The two options are checked independently: AnalyzeAllRecordingTypes adds the general,
        // scale and events pages, and RescueSearchAndCardBin adds the card bin page. The result
        // therefore holds zero, one, three or four pages, and each call returns a new list of new
        // page objects.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes)) {
            pages.add(new RescueGeneralSettingsPage());
            pages.add(new RescueScaleSettingsPage());
            pages.add(new RescueEventsSettingsPage());
        }
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RescueSearchAndCardBin)) {
            pages.add(new CardbinSettingsPage());
        }
        return pages;
    }
}

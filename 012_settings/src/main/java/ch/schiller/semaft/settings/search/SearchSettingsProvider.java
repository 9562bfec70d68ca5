/*
 * Supplies the pages of the Search settings category, choosing them from the installed license
 * options and the network bootstrap setting.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SearchSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    public SearchSettingsProvider() {
        super(ESettingsCategory.Search);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        Collection<ISettingsPage> pages = new ArrayList<>();
        // The general search page appears if any of the first three options is licensed, or if
        // Worklist is licensed and NETWORK is on. For example, with only Worklist licensed and
        // NETWORK off, no general page is added.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AdvancedSearch) ||
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RescueSearchAndCardBin) ||
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.InboxSearch) ||
                (BootstrapSettingsProvider.NETWORK.get() && ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.Worklist))) {
            pages.add(new GeneralSearchSettingsPage());
        }
        // The quick search and limit pages are always added after it, so a general page, when
        // present, comes first in the list.
        pages.addAll(Arrays.asList(
                new QuickSearchSettingsPage(),
                new SearchLimitSettingsPage()
        ));
        return pages;
    }
}

/*
 * Supplies the settings pages for the connectivity category. When the NETWORK bootstrap setting is
 * on, it returns the server page and the update server page; otherwise it returns none.
 */
package ch.schiller.semaft.settings.connectivity;

import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class ConnectivitySettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    public ConnectivitySettingsProvider() {
        super(ESettingsCategory.Connectivity);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        // New pages are created on each call, and the network flag is read at that moment rather
        // than bound.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            return Arrays.asList(new SemaServerSettingsPage(), new UpdateServerSettingsPage());
        } else {
            return Collections.emptyList();
        }
    }
}

/*
 * Supplies the pages of the Security settings category.
 */
package ch.schiller.semaft.settings.security;

import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.Arrays;
import java.util.Collection;

public final class SecuritySettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    public SecuritySettingsProvider() {
        super(ESettingsCategory.Security);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {

        // Creates new page instances on each call, with the lock page first and the SSO page
        // second.
        return Arrays.asList(new LockSettingsPage(), new SSOSettingsPage());
    }
}

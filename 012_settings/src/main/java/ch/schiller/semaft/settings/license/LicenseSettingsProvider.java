/*
 * Supplies the pages of the Licenses settings category: a single new LicenseKeySettingsPage in SDS
 * mode and no pages in any other mode. As a result, that page is only reached in SDS mode, which
 * is the only mode where it lays out the key entry rows.
 */
package ch.schiller.semaft.settings.license;

import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class LicenseSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    public LicenseSettingsProvider() {
        super(ESettingsCategory.Licenses);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        if (ESemaMode.getCurrent() == ESemaMode.SDS) { //Settings Node is only relevant for SDS to enter License Key
            return Arrays.asList(new LicenseKeySettingsPage());
        }
        return Collections.emptyList();
    }
}

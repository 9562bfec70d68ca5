/*
 * Supplies the settings pages for the SAECG category and includes the scale page only when a
 * license option is present.
 */
package ch.schiller.semaft.settings.saecg;

import static ch.schiller.commons.lookup.ServiceLookup.lookup;

import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Settings provider for SAECG settings.
 */
public final class SaEcgSettingsProvider extends CategorySettingsProvider {

  public SaEcgSettingsProvider() {
    super(ESettingsCategory.SAECG);
  }

  @Override
  public Collection<ISettingsPage> getSettingsPages() {
    Collection<ISettingsPage> lReturn = new ArrayList<>();

    // The license service is looked up on every call. When AnalyzeAllRecordingTypes is absent, the
    // result is an empty list; when it is present, each call creates a fresh page instance.
    final ILicenseService lLicenseService = lookup(ILicenseService.class);

    if (lLicenseService.hasOption(EOption.AnalyzeAllRecordingTypes))
      lReturn.add(new SaEcgScaleSettingsPage());

    return lReturn;
  }

}

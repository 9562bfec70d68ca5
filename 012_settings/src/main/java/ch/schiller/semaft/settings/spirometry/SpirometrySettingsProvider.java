/*
 * Supplies the settings pages of the spirometry category and chooses them by license option on
 * each call, returning a new list of new page instances.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Collection;

public final class SpirometrySettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

  public SpirometrySettingsProvider() {
    super(ESettingsCategory.Spirometry);
  }

  @Override
  public Collection<ISettingsPage> getSettingsPages() {
    final Collection<ISettingsPage> settingsPages = new ArrayList<>();
    // Either AnalyzeAllRecordingTypes or SpiroRecorder unlocks the general, scale and measurement
    // pages. The license service is looked up again for every check.
    if(ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes) || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)){
      settingsPages.add(new SpirometryGeneralSettingsPage());
      settingsPages.add(new SpirometryScaleSettingsPage());
      settingsPages.add(new SpirometryMeasurementSettingsPage());
    }
    // Only SpiroRecorder adds the recorder page. With AnalyzeAllRecordingTypes alone the list
    // holds three pages, with SpiroRecorder it holds four, and with neither it is empty.
    if(ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)){
      settingsPages.add(new SpirometryRecorderSettingsPage());
    }
    return settingsPages;
  }
}

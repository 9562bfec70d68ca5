/*
 * Supplies the pages of the General settings category in a fixed order. Eight pages are always
 * included, then the simulation device, recorder theme and mandatory field pages when any recorder
 * option is licensed, and the support page last. The license service is looked up again for each
 * option check.
 */
package ch.schiller.semaft.settings.general;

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
import java.util.List;

public class GeneralSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    public GeneralSettingsProvider() {
	super(ESettingsCategory.General);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the
        // add calls below would throw UnsupportedOperationException.
        final List<ISettingsPage> pages = new ArrayList<>(Arrays.asList(
                new StationSettingsPage(),
                new FontSizeSettingsPage(),
                new ScreenResolutionSettingsPage(),
                new LayoutSettingsPage(),
                new RecordingSelectorSettingsPage(),
                new WorkflowSettingsPage(),
                new CustomFieldsSettingsPage(),
                new MedicationSettingsPage()));
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            // Add simulation settings page and recorder theme page only if a recorder module is licensed
            pages.add(new SimulationDeviceSettingsPage());
            pages.add(new RecorderThemeSettingsPage());
        }
        // Same condition as above, so the mandatory field page appears exactly when the simulation
        // and recorder theme pages do, and after them.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            pages.add(new MandatoryFieldSettingsPage());
        }
        // Added outside both conditions, so the support page is always present and always last.
        pages.add(new SupportSettingsPage());
        return pages;
    }
}

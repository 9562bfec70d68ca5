/*
 * Supplies the settings pages of the ImportExport category. Each call to getSettingsPages builds
 * new page instances in the fixed order import, export, GDT/Sema2. It asks the license service on
 * that same call whether to append the external recorder page.
 */
package ch.schiller.semaft.settings.importexport;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.semaft.settings.importexport.externalrecorder.ExternalRecorderSettingsPage;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2SettingsPage;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImportExportSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

	public ImportExportSettingsProvider() {
		super(ESettingsCategory.ImportExport);
	}

	@Override
	public Collection<ISettingsPage> getSettingsPages() {
		final List<ISettingsPage> pages = new ArrayList<ISettingsPage>();
		pages.add(new ImportSettingsPage());
		pages.add(new ExportSettingsPage());
		pages.add(new GdtSema2SettingsPage());

		// Added only when the ExternalRecorder option is licensed, and then always as the last
		// page. Because the check runs per call, a license change shows on the next call.
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)) {
			pages.add(new ExternalRecorderSettingsPage());
		}

		return pages;
	}
}

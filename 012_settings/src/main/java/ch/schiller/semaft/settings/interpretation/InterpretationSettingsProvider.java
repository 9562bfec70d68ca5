/*
 * Supplies the pages for the Interpretation settings category. The general page and the acronym
 * page are always returned, in that order. The template page and the custom acronym page are added
 * only with the AdvancedInterpretationEditor option, the same option that
 * getTemplatesByRecordingType checks.
 */
package ch.schiller.semaft.settings.interpretation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InterpretationSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider
{
	public InterpretationSettingsProvider()
	{
		super(ESettingsCategory.Interpretation);
	}

	@Override
	public Collection<ISettingsPage> getSettingsPages()
	{
		// Each call builds new page instances, and the license option is read again at that time.
		List<ISettingsPage> settingPages = new ArrayList<>();
		settingPages.add(new InterpretationGeneralSettingsPage());
		settingPages.add(new InterpretationAcronymSettingsPage());
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AdvancedInterpretationEditor))
		{
			settingPages.add(new InterpretationTemplatesSettingsPage());
			settingPages.add(new InterpretationCustomAcronymSettingsPage());
		}
		return settingPages;
	}
}

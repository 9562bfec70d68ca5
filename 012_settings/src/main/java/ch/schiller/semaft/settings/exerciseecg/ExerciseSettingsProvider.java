/*
 * Assembles the exercise ECG settings pages under the ExerciseECG category, according to the
 * license options reported by the ILicenseService found through ServiceLookup.
 */
package ch.schiller.semaft.settings.exerciseecg;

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

public final class ExerciseSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider
{
	public ExerciseSettingsProvider()
	{
		super(ESettingsCategory.ExerciseECG);
	}

	@Override
	public Collection<ISettingsPage> getSettingsPages()
	{
		final List<ISettingsPage> pages = new ArrayList<>();
		// Either option adds the general, scale and events pages; with only
		// AnalyzeAllRecordingTypes the result has three pages.
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes)
				|| ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder))
		{
			pages.add(new ExerciseGeneralSettingsPage());
			pages.add(new ExerciseScaleSettingsPage());
			pages.add(new ExerciseEventsSettingsPage());
		}
		// ExerciseRecorder adds five more, giving eight pages in all; with neither option the
		// returned list is empty.
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder))
		{
			pages.add(new ExerciseRecorderSettingsPage());
			pages.add(new TreadmillDeviceSettingsPage());
			pages.add(new BicycleDeviceSettingsPage());
			pages.add(new ExerciseProtocolSettingsPage());
			pages.add(new ExerciseProtocolEditorPage());
		}
		return pages;
	}

}

/*
 * Builds the export settings page from the ExportSettings properties and picks its rows from the
 * installed license options. createSettingsPageNode reads three license flags once, then adds rows
 * in a fixed order: interface, directory, PDF attachment, export triggers, manual export, a
 * separator, print triggers and optional filter groups. getSearchKeys returns the display names of
 * all eleven ExportSettings properties whatever the license, so a search can match a row this
 * license does not show.
 */
package ch.schiller.semaft.settings.importexport;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public final class ExportSettingsPage extends AbstractSettingsPage {

	public ExportSettingsPage() {
		super(I18N.translate(ExportSettingsPage.class, "settings.importexport.export.title"), null);
	}

	@Override
	public int getPosition() {
		// ImportSettingsPage returns 100 for its position.
		return 200;
	}

	@Override
	public Collection<String> getSearchKeys() {
		return Arrays.asList(ExportSettings.INTERFACE.getDisplayName(), ExportSettings.DIRECTORY.getDisplayName(),
				ExportSettings.ATTACH_PDF.getDisplayName(), ExportSettings.EXPORT_AFTER_RECORDING.getDisplayName(),
				ExportSettings.EXPORT_AFTER_VALIDATION.getDisplayName(),
				ExportSettings.ALLOW_MANUAL_EXPORT.getDisplayName(), ExportSettings.RESTING_FILTER.getDisplayName(),
				ExportSettings.RESTING_RHYTHM_FILTER.getDisplayName(), ExportSettings.EXERCISE_FILTER.getDisplayName(),
				ExportSettings.PRINT_AFTER_RECORDING.getDisplayName(),
				ExportSettings.PRINT_AFTER_VALIDATION.getDisplayName());
	}

	@Override
	protected Node createSettingsPageNode() {
		// The flags are read once before building so the chain uses one consistent license view.
		// For example, a license with only SpiroRecorder makes hasAnyRecorder true and both filter
		// flags false, so the recording rows appear but no filter rows and no extra separator.
		final boolean hasAnyRecorder = hasAnyRecorder();
		final boolean addRestingFilter = addRestingFilter();
		final boolean addExerciseFilter = addExterciseFilter();

		// rowsVisibleIf comes right after the interface row and rowsAlwaysVisible after
		// ALLOW_MANUAL_EXPORT. The rows between them depend on INTERFACE not being Disabled, and
		// ATTACH_PDF further needs INTERFACE equal to PDF.
		final SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty())
				.addSetting(ExportSettings.INTERFACE)
				.rowsVisibleIf(ExportSettings.INTERFACE.isNotEqualTo(EExportInterface.Disabled))
				.addSetting(ExportSettings.DIRECTORY)
				.addConditionalSetting(ExportSettings.INTERFACE.isEqualTo(EExportInterface.PDF),
						ExportSettings.ATTACH_PDF);

		if (hasAnyRecorder) {
			builder.addSetting(ExportSettings.EXPORT_AFTER_RECORDING);
		}

		builder.addSetting(ExportSettings.EXPORT_AFTER_VALIDATION).addSetting(ExportSettings.ALLOW_MANUAL_EXPORT)
				.rowsAlwaysVisible().addSeparator();

		if (hasAnyRecorder) {
			builder.addSetting(ExportSettings.PRINT_AFTER_RECORDING);
		}

		builder.addSetting(ExportSettings.PRINT_AFTER_VALIDATION);

		// A separator is added only when at least one filter group follows, so the page never ends
		// on a separator.
		if ((addRestingFilter) || (addExerciseFilter)) {
			builder.addSeparator();
		}

		if (addRestingFilter) {
			builder.addSetting(ExportSettings.RESTING_FILTER).addSetting(ExportSettings.RESTING_RHYTHM_FILTER);
		}

		if (addExerciseFilter) {
			builder.addSetting(ExportSettings.EXERCISE_FILTER);
		}

		return builder.build();
	}

	/**
	 * Each option does its own ServiceLookup, and || stops at the first option granted.
	 */
	private boolean hasAnyRecorder() {
		return (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder))
				|| (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder))
				|| (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder));
	}

	/**
	 * With AnalyzeAllRecordingTypes alone, both filter flags are true while hasAnyRecorder is
	 * false. The page then shows both filter groups but no after-recording rows.
	 */
	private boolean addRestingFilter() {
		return (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes))
				|| (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder));
	}

	private boolean addExterciseFilter() {
		return (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes))
				|| (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder));
	}
}

/*
 * Declares the device-level import settings: interface, mode and directory, keyed under the
 * "importexportsettings.import" section, plus a static directory check. ImportSettingsPage shows
 * all three properties as rows.
 */
package ch.schiller.semaft.settings.importexport;

import ch.schiller.commons.Strings;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nullable;

public final class ImportSettings extends AbstractSettingsProvider {

	/**
	 * The import interface to use.
	 */
	public static final EnumSettingsProperty<EImportInterface> INTERFACE = enumSetting(ESettingLevel.DEVICE,
			ImportSettings.class, "importexportsettings.import.interface", false, EImportInterface.class,
			EImportInterface.Disabled);

	/**
	 * Defaults to EImportMode.Disabled independently of INTERFACE. Nothing here ties the two
	 * together, so one can be Disabled while the other is not.
	 */
	public static final EnumSettingsProperty<EImportMode> MODE = enumSetting(ESettingLevel.DEVICE, ImportSettings.class,
			"importexportsettings.import.mode", false, EImportMode.class, EImportMode.Disabled);

	/**
	 * The directory used to import files from.
	 */
	public static final FileSettingsProperty DIRECTORY = directorySetting(ESettingLevel.DEVICE, ImportSettings.class,
			"importexportsettings.import.directory", false, null);

	@Override
	public String getSectionName() {
		return "importexportsettings.import";
	}

	/**
	 * Same logic as ExportSettings.isDirectoryValid: true only when the path exists and is
	 * readable and writable, and false for empty or unparsable input. The two copies are separate,
	 * so changing one leaves the other as it is.
	 */
	public static boolean isDirectoryValid(@Nullable final String directory) {
		if (Strings.isEmpty(directory)) {
			return false;
		}

		try {
			final Path path = Paths.get(directory);
			return Files.exists(path) && Files.isReadable(path) && Files.isWritable(path);
		} catch (final InvalidPathException e) {
			return false;
		}
	}
}

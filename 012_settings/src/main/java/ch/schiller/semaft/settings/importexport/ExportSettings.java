/*
 * Declares the device-level export settings as static properties, each keyed under the
 * "importexportsettings.export" section that getSectionName returns, and offers a static check on
 * whether a directory string can be used. ExportSettingsPage reads these constants to build its
 * rows and its search keys, so a property added here also needs a row and a search key there
 * before it shows in the UI. The fields are built once, when the class loads, through the
 * inherited factories enumSetting, directorySetting and booleanSetting.
 */
package ch.schiller.semaft.settings.importexport;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nullable;

public final class ExportSettings extends AbstractSettingsProvider {

	/**
	 * Defaults to EExportInterface.Disabled. ExportSettingsPage compares this value with Disabled
	 * and PDF in its row conditions, so renaming either constant affects that page.
	 */
	public static final EnumSettingsProperty<EExportInterface> INTERFACE = enumSetting(ESettingLevel.DEVICE,
			ExportSettings.class, "importexportsettings.export.interface", false, EExportInterface.class,
			EExportInterface.Disabled);

	/**
	 * isDirectoryValid is a separate static check and is not attached to this declaration. Callers
	 * must invoke it themselves on the stored value.
	 */
	public static final FileSettingsProperty DIRECTORY = directorySetting(ESettingLevel.DEVICE, ExportSettings.class,
			"importexportsettings.export.directory", false, null);

	/**
	 * All six boolean flags declared from here on default to Boolean.FALSE.
	 */
	public static final BooleanSettingsProperty ATTACH_PDF = booleanSetting(ESettingLevel.DEVICE, ExportSettings.class,
			"importexportsettings.export.attach_pdf", false, Boolean.FALSE);

	public static final BooleanSettingsProperty EXPORT_AFTER_RECORDING = booleanSetting(ESettingLevel.DEVICE,
			ExportSettings.class, "importexportsettings.export.export_after_recording", false, Boolean.FALSE);

	public static final BooleanSettingsProperty EXPORT_AFTER_VALIDATION = booleanSetting(ESettingLevel.DEVICE,
			ExportSettings.class, "importexportsettings.export.export_after_validation", false, Boolean.FALSE);

	public static final BooleanSettingsProperty PRINT_AFTER_RECORDING = booleanSetting(ESettingLevel.DEVICE,
			ExportSettings.class, "importexportsettings.export.print_after_recording", false, Boolean.FALSE);

	public static final BooleanSettingsProperty PRINT_AFTER_VALIDATION = booleanSetting(ESettingLevel.DEVICE,
			ExportSettings.class, "importexportsettings.export.print_after_validation", false, Boolean.FALSE);

	public static final BooleanSettingsProperty ALLOW_MANUAL_EXPORT = booleanSetting(ESettingLevel.DEVICE,
			ExportSettings.class, "importexportsettings.export.allow_manual", false, Boolean.FALSE);

	/**
	 * Beyond the OFF default, RESTING_FILTER and RESTING_RHYTHM_FILTER pass the same four
	 * constants: OFF, LP_25HZ, LP_40HZ and LP_150HZ. EXERCISE_FILTER passes those four plus RNSF,
	 * so RNSF appears only in the exercise list.
	 */
	public static final EnumSettingsProperty<EApplicableFilter> RESTING_FILTER = enumSetting(ESettingLevel.DEVICE,
			ExportSettings.class, "importexportsettings.export.resting_ecg_filter", false, EApplicableFilter.class,
			EApplicableFilter.OFF, EApplicableFilter.OFF, EApplicableFilter.LP_25HZ, EApplicableFilter.LP_40HZ,
			EApplicableFilter.LP_150HZ);

	public static final EnumSettingsProperty<EApplicableFilter> RESTING_RHYTHM_FILTER = enumSetting(
			ESettingLevel.DEVICE, ExportSettings.class, "importexportsettings.export.rhythm_ecg_filter", false,
			EApplicableFilter.class, EApplicableFilter.OFF, EApplicableFilter.OFF, EApplicableFilter.LP_25HZ,
			EApplicableFilter.LP_40HZ, EApplicableFilter.LP_150HZ);

	public static final EnumSettingsProperty<EApplicableFilter> EXERCISE_FILTER = enumSetting(ESettingLevel.DEVICE,
			ExportSettings.class, "importexportsettings.export.exercise_ecg_filter", false, EApplicableFilter.class,
			EApplicableFilter.OFF, EApplicableFilter.OFF, EApplicableFilter.LP_25HZ, EApplicableFilter.LP_40HZ,
			EApplicableFilter.LP_150HZ, EApplicableFilter.RNSF);

	/**
	 * The section name matches the prefix of every key above. Changing it without changing the
	 * keys separates the keys from their section.
	 */
	@Override
	public String getSectionName() {
		return "importexportsettings.export";
	}

	/**
	 * Returns true only when the string names a path that exists and is both readable and
	 * writable. Input that Strings.isEmpty rejects returns false before any path is built. A
	 * string that Paths.get cannot parse, such as one containing a NUL character, throws
	 * InvalidPathException, which is turned into false instead of propagating.
	 */
	public static boolean isDirectoryValid(@Nullable final String directory) {
		if (Strings.isEmpty(directory)) {
			return false;
		}

		try {
			final Path path = Paths.get(directory);
			// The && chain stops at the first failed test, so a missing path returns false without
			// the access checks. The result holds only at the moment of the call and can change
			// afterwards.
			return Files.exists(path) && Files.isReadable(path) && Files.isWritable(path);
		} catch (final InvalidPathException e) {
			return false;
		}
	}
}

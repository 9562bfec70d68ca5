/*
 * Declares the GDT import/export settings stored at device level: character set, EMR device code,
 * device ID, measurement export type, file extension mode and static extension, each with a
 * default. It also provides static checks for these values. The settings page calls the checks on
 * each edit. All keys share the prefix returned as the section name.
 */
package ch.schiller.semaft.settings.importexport.gdt;

import ch.schiller.commons.Strings;
import ch.schiller.recording.gdt.model.EGDTFileExtensionMode;
import ch.schiller.recording.gdt.model.EGDTMeasurementExportType;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.CharsetSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class GdtSema2Settings extends AbstractSettingsProvider {

	/**
	 * The default is looked up by name with Charset.forName when the class is initialised, so the
	 * running JVM must support cp1252 or class loading fails.
	 */
	public static final CharsetSettingsProperty CHARSET = charsetSetting(
			ESettingLevel.DEVICE,
			GdtSema2Settings.class,
			"importexportsettings.gdt.charset",
			false,
			Charset.forName("cp1252")
	);

	public static final StringSettingsProperty EMR_DEVICE = stringSetting(
			ESettingLevel.DEVICE,
			GdtSema2Settings.class,
			"importexportsettings.gdt.emr_device",
			false,
			4
	);

	public static final StringSettingsProperty DEVICE_ID = stringSetting(
			ESettingLevel.DEVICE,
			GdtSema2Settings.class,
			"importexportsettings.gdt.device_id",
			false,
			4
	);

	public static final EnumSettingsProperty<EGDTFileExtensionMode> FILE_EXTENSION_USE = enumSetting(
			ESettingLevel.DEVICE,
			GdtSema2Settings.class,
			"importexportsettings.gdt.file_extension_use",
			false,
			EGDTFileExtensionMode.class,
			EGDTFileExtensionMode.Autoincrement
	);

	public static final EnumSettingsProperty<EGDTMeasurementExportType> MEASUREMENT_EXPORT = enumSetting(
			ESettingLevel.DEVICE,
			GdtSema2Settings.class,
			"importexportsettings.gdt.export_measurements",
			false,
			EGDTMeasurementExportType.class,
			EGDTMeasurementExportType.NoExport
	);

	/**
	 * Defaults to "GDT", a value that also satisfies PATTERN_FILE_EXTENSION.
	 */
	public static final StringSettingsProperty STATIC_FILE_EXTENSION = stringSetting(
			ESettingLevel.DEVICE,
			GdtSema2Settings.class,
			"importexportsettings.gdt.static_file_extension",
			false,
			"GDT",
			50
	);

	/**
	 * Exactly four ASCII letters or digits: "AB12" matches, while "ABC" or "AB-1" do not.
	 */
	public static final String PATTERN_EMR_DEVICE = "[0-9a-zA-Z]{4}";
	public static final String PATTERN_DEVICE_ID = "[0-9a-zA-Z]{4}";
	/**
	 * One or more ASCII letters or digits, so an empty string or ".gdt" is rejected.
	 */
	public static final String PATTERN_FILE_EXTENSION = "[0-9a-zA-Z]+";

	@Override
	public String getSectionName() {

		return "importexportsettings.gdt";
	}

	public static boolean isEmrDeviceValid(@Nullable String emrDevice) {

		if(emrDevice == null) {
			return false;
		}

		// Pattern.matches must match the whole input, so "AB123" fails even though it starts with
		// four valid characters.
		return Pattern.matches(PATTERN_EMR_DEVICE, emrDevice);
	}

	public static boolean isDeviceIdValid(@Nullable String deviceId) {

		if(deviceId == null) {
			return false;
		}

		return Pattern.matches(PATTERN_DEVICE_ID, deviceId);
	}

	public static boolean isCharsetValid(@Nullable String charset) {

		// A null, empty or blank name is rejected here, before Charset.isSupported would throw on
		// it.
		if(Strings.isBlank(charset)) {
			return false;
		}

		// Charset.isSupported throws IllegalCharsetNameException for names with illegal
		// characters, such as "cp 1252". Catching it makes such input report false instead of
		// failing the validator.
		try {

			return Charset.isSupported(charset);
		} catch(Exception ignoredEx) {
			return false;
		}
	}

	public static boolean isFileExtensionValid(@Nullable String fileExtension) {

		if(fileExtension == null) {
			return false;
		}

		return Pattern.matches(PATTERN_FILE_EXTENSION, fileExtension);
	}
}

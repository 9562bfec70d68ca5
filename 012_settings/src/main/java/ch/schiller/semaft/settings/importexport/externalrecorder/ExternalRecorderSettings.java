/*
 * Declares, for each recording type, a family of device-level settings for an external recorder
 * application. They cover whether the recorder may be used, its custom name, the command templates
 * for patient, visit and worklist launches, and the type, encoding, folder and extension of an
 * additional information file. Each public map is built by settingSet from one of the private
 * factories below, which receives a recording type and puts its enum name into the key. Every key
 * shares the prefix returned by getSectionName, so a type named T gets keys such as
 * importexportsettings.externalrecorder.T.customname.
 */
package ch.schiller.semaft.settings.importexport.externalrecorder;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.gdt.model.EGDTFileExtensionMode;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.CharsetSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Settings for external recorder applications.
 */
public class ExternalRecorderSettings extends AbstractSettingsProvider {
	/**
	 * Master switch per recording type; the settings page builds its disable binding from this
	 * property being FALSE, so every other field of that type is greyed out while it is off.
	 */
	public static final Map<ERecordingType, BooleanSettingsProperty> ALLOW_EXTERNAL_RECORDER =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createExternalRecorderSetting);

	public static final Map<ERecordingType, StringSettingsProperty> CUSTOM_NAME =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createCustomNameSetting);

	/**
	 * Command template for a launch by patient; its default embeds the type name, so for a type T
	 * it is %TRecorder% --patientid %pid%, using the same %pid% token the page lists as PARAM_PID.
	 */
	public static final Map<ERecordingType, StringSettingsProperty> PDQ_BY_PATIENT_PARAM =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createPdqByPatientParamSetting);

	/**
	 * Same shape as PDQ_BY_PATIENT_PARAM, but the default appends --visitid %visitid%, the visit
	 * token the page's tooltip shows for this field and the worklist field.
	 */
	public static final Map<ERecordingType, StringSettingsProperty> PDQ_BY_VISIT_PARAM =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createPdqByVisitParamSetting);

	/**
	 * Worklist launch template whose default uses the %orderid% and %jobid% tokens; the page
	 * offers its field only when the license has the Worklist option.
	 */
	public static final Map<ERecordingType, StringSettingsProperty> WORKLIST_PARAM =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createWorklistParamSetting);

	/**
	 * The page passes rowsVisibleIf a binding that is true only when this equals GDT_6302, just
	 * before adding the EMR device, device ID, charset and file rows.
	 */
	public static final Map<ERecordingType, EnumSettingsProperty<EAdditionalInformationFileType>> ADDITIONAL_INFO_FILE_TYPE =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createAdditionalInfoFileTypeSetting);

	public static final Map<ERecordingType, StringSettingsProperty> EMR_DEVICE =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createEmrDeviceSetting);

	public static final Map<ERecordingType, StringSettingsProperty> DEVICE_ID =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createDeviceIdSetting);

	public static final Map<ERecordingType, CharsetSettingsProperty> CHARSET =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createCharsetSetting);

	public static final Map<ERecordingType, FileSettingsProperty> EXPORT_DIRECTORY =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createExportDirectorySetting);

	/**
	 * The page keeps the STATIC_FILE_EXTENSION field disabled unless this mode equals Static, so
	 * the static extension is editable only in that mode.
	 */
	public static final Map<ERecordingType, EnumSettingsProperty<EGDTFileExtensionMode>> FILE_EXTENSION_USE =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createFileExtensionUseSetting);

	public static final Map<ERecordingType, StringSettingsProperty> STATIC_FILE_EXTENSION =
			settingSet(ERecordingType.class, ExternalRecorderSettings::createStaticFileExtensionSetting);


	/**
	 * Each factory is called with one recording type; its name() is spliced between the section
	 * prefix and the setting suffix, so keys stay distinct per type.
	 */
	private static BooleanSettingsProperty createExternalRecorderSetting(ERecordingType recordingType) {
		return booleanSetting(ESettingLevel.DEVICE,
		                      ExternalRecorderSettings.class,
		                      "importexportsettings.externalrecorder." + recordingType.name() + ".allowexternalrecorder",
		                      false,
		                      Boolean.FALSE);
	}

	private static StringSettingsProperty createCustomNameSetting(ERecordingType recordingType) {
		return stringSetting(ESettingLevel.DEVICE,
		                     ExternalRecorderSettings.class,
		                     "importexportsettings.externalrecorder." + recordingType.name() + ".customname",
		                     false,
		                     null,
		                     1024);
	}

	private static StringSettingsProperty createPdqByPatientParamSetting(ERecordingType recordingType) {
		return stringSetting(ESettingLevel.DEVICE,
		                     ExternalRecorderSettings.class,
		                     "importexportsettings.externalrecorder." + recordingType.name() + ".pdqbypatientparam",
		                     false,
		                     "%" + recordingType.name() + "Recorder% --patientid %pid%",
		                     1024);
	}

	private static StringSettingsProperty createPdqByVisitParamSetting(ERecordingType recordingType) {
		return stringSetting(ESettingLevel.DEVICE,
		                     ExternalRecorderSettings.class,
		                     "importexportsettings.externalrecorder." + recordingType.name() + ".pdqbyvisitparam",
		                     false,
		                     "%" + recordingType.name() + "Recorder% --patientid %pid% --visitid %visitid%",
		                     1024);
	}

	private static StringSettingsProperty createWorklistParamSetting(ERecordingType recordingType) {
		return stringSetting(ESettingLevel.DEVICE,
		                     ExternalRecorderSettings.class,
		                     "importexportsettings.externalrecorder." + recordingType.name() + ".worklistparam",
		                     false,
		                     "%" + recordingType.name() + "Recorder% --orderid %orderid% --jobid %jobid%",
		                     1024);
	}

	/**
	 * Passes None together with the full values() list, so both None and GDT_6302 are offered.
	 */
	private static EnumSettingsProperty<EAdditionalInformationFileType> createAdditionalInfoFileTypeSetting(ERecordingType recordingType) {
		return enumSetting(ESettingLevel.DEVICE,
		                   ExternalRecorderSettings.class,
		                   "importexportsettings.externalrecorder." + recordingType.name() + ".additionalinfofiletype",
		                   false,
		                   EAdditionalInformationFileType.class,
		                   EAdditionalInformationFileType.None,
		                   EAdditionalInformationFileType.values());
	}

	private static StringSettingsProperty createEmrDeviceSetting(ERecordingType recordingType) {
		return stringSetting(ESettingLevel.DEVICE, ExternalRecorderSettings.class, "importexportsettings.externalrecorder." + recordingType.name() + ".emrdevice", false, null, 4);
	}

	private static StringSettingsProperty createDeviceIdSetting(ERecordingType recordingType) {
		return stringSetting(ESettingLevel.DEVICE, ExternalRecorderSettings.class, "importexportsettings.externalrecorder." + recordingType.name() + ".deviceid", false, null, 4);
	}

	private static CharsetSettingsProperty createCharsetSetting(ERecordingType recordingType) {
		// cp1252 is the Windows Western European code page, which the page's charset tooltip also
		// lists as an example.
		return charsetSetting(ESettingLevel.DEVICE, ExternalRecorderSettings.class, "importexportsettings.externalrecorder." + recordingType.name() + ".charset", false, Charset.forName("cp1252"));
	}

	private static FileSettingsProperty createExportDirectorySetting(ERecordingType recordingType) {
		return directorySetting(ESettingLevel.DEVICE, ExternalRecorderSettings.class, "importexportsettings.externalrecorder." + recordingType.name() + ".exportdirectory", false, null);
	}

	private static EnumSettingsProperty<EGDTFileExtensionMode> createFileExtensionUseSetting(ERecordingType recordingType) {
		return enumSetting(ESettingLevel.DEVICE,
		                   ExternalRecorderSettings.class,
		                   "importexportsettings.externalrecorder." + recordingType.name() + ".fileextensionuse",
		                   false,
		                   EGDTFileExtensionMode.class,
		                   EGDTFileExtensionMode.Autoincrement,
		                   EGDTFileExtensionMode.values());
	}

	private static StringSettingsProperty createStaticFileExtensionSetting(ERecordingType recordingType) {
		return stringSetting(ESettingLevel.DEVICE,
		                     ExternalRecorderSettings.class,
		                     "importexportsettings.externalrecorder." + recordingType.name() + ".staticfileextension",
		                     false,
		                     "GDT",
		                     50);
	}

	/**
	 * Returns exactly the prefix shared by every key built above, without the trailing dot.
	 */
	@Override
	public String getSectionName() {
		return "importexportsettings.externalrecorder";
	}
}

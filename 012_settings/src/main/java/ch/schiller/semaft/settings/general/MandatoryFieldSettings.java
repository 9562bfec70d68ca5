/*
 * Declares four device-level XML settings, grouped under one section name, that hold the lists of
 * mandatory recording fields for resting, exercise, spirometry and external-recorder recordings.
 * Each setting takes its default from a private static factory. Resting and external recorder
 * start with empty lists, while exercise and spirometry start from the MANDATORY_FIELDS lists of
 * their data controllers. The factories run during static initialization, as each constant is
 * assigned.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.spiro.acquire.SpirometryDataController;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumListSetting;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class MandatoryFieldSettings extends AbstractSettingsProvider {
	/**
	 * Edited through the resting list view of MandatoryFieldSettingsPage; the other three
	 * constants are used in the same way for their own recording types.
	 */
	public static final XMLSettingsProperty<EnumListSetting<EMandatoryRecordingField>> RESTING_FIELDS = xmlSetting(ESettingLevel.DEVICE, MandatoryFieldSettings.class,
		"settings.general.mandatoryfields.resting", false, createRestingDefaultValue(), EnumListSetting.class);

	public static final XMLSettingsProperty<EnumListSetting<EMandatoryRecordingField>> EXERCISE_FIELDS = xmlSetting(ESettingLevel.DEVICE, MandatoryFieldSettings.class,
		"settings.general.mandatoryfields.exercise", false, createExerciseDefaultValue(), EnumListSetting.class);

	public static final XMLSettingsProperty<EnumListSetting<EMandatoryRecordingField>> SPIROMETRY_FIELDS = xmlSetting(ESettingLevel.DEVICE, MandatoryFieldSettings.class,
		"settings.general.mandatoryfields.spirometry", false, createSpirometryDefaultValue(), EnumListSetting.class);

	public static final XMLSettingsProperty<EnumListSetting<EMandatoryRecordingField>> EXTERNAL_RECORDER_FIELDS = xmlSetting(ESettingLevel.DEVICE, MandatoryFieldSettings.class,
		"settings.general.mandatoryfields.externalrecorder", false, createExternalRecorderDefaultValue(), EnumListSetting.class);

	@Override
	public String getSectionName() {
		return "settings.general.mandatoryfields";
	}

	private static EnumListSetting<EMandatoryRecordingField> createRestingDefaultValue() {
		// A zero-length array turned into a list, so by default no field is mandatory for resting
		// recordings; the external recorder default below is built the same way.
		return new EnumListSetting<>(Arrays.asList(new EMandatoryRecordingField[0]));
	}

	private static EnumListSetting<EMandatoryRecordingField> createExerciseDefaultValue() {
		// The default comes from the controller's list rather than a list written here, so the
		// setting and the controller start with the same fields; spirometry follows the same
		// pattern.
		return new EnumListSetting<>(ExerciseEcgDataController.MANDATORY_FIELDS);
	}

	private static EnumListSetting<EMandatoryRecordingField> createSpirometryDefaultValue() {
		return new EnumListSetting<>(SpirometryDataController.MANDATORY_FIELDS);
	}

	private static EnumListSetting<EMandatoryRecordingField> createExternalRecorderDefaultValue() {
		return new EnumListSetting<>(Arrays.asList(new EMandatoryRecordingField[0]));
	}
}

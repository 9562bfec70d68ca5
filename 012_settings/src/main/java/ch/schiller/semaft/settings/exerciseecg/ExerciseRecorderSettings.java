/*
 * Declares the exercise recorder's settings: target heart-rate and load formulas, J-point, maximum
 * load type and time, step time display, recovery type, two display toggles and a notification
 * sound file. Each setting is a static property whose key starts with the section name returned
 * below. All are stored at user level except the sound file, which is stored at device level.
 * MAX_EXERCISE_DURATION is a plain constant, not a stored setting.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EExerciseRecoveryType;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.recording.exercise.acquire.EMaxLoadType;
import ch.schiller.recording.exercise.acquire.ETargetHRCalculationFormula;
import ch.schiller.recording.exercise.acquire.ETargetLoadCalculationFormula;
import ch.schiller.recording.exercise.ui.EStepTimeType;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.time.Duration;

import javafx.stage.FileChooser;

public final class ExerciseRecorderSettings extends AbstractSettingsProvider
{

	/**
	 * Fixed at two hours in code, so users cannot change it through settings.
	 */
	public static final Duration MAX_EXERCISE_DURATION = Duration.ofHours(2);

	/**
	 * Both formula settings pass a single constant after the enum class: WHO here and SchillerType
	 * below.
	 */
	public static final EnumSettingsProperty<ETargetHRCalculationFormula> TARGET_HR_CALCULATION_FORMULA = enumSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.targethrcalculation", false,
			ETargetHRCalculationFormula.class, ETargetHRCalculationFormula.WHO);

	public static final EnumSettingsProperty<ETargetLoadCalculationFormula> TARGET_LOAD_CALCULATION_FORMULA = enumSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.targetloadcalculation", false,
			ETargetLoadCalculationFormula.class, ETargetLoadCalculationFormula.SchillerType);

	/**
	 * Lists ten J-point values, J10 to J100 in steps of ten; J60 is passed once ahead of the list
	 * and once inside it.
	 */
	public static final EnumSettingsProperty<EJPoint> DEFAULT_JPOINT = enumSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.jpoint", false, EJPoint.class, EJPoint.J60, EJPoint.J10, //$NON-NLS-N$
			EJPoint.J20, EJPoint.J30, EJPoint.J40, EJPoint.J50, EJPoint.J60, EJPoint.J70, EJPoint.J80, EJPoint.J90, EJPoint.J100);

	/**
	 * Only EMaxLoadType.MaxStepLoad is passed after the enum class.
	 */
	public static final EnumSettingsProperty<EMaxLoadType> MAX_LOAD_TYPE = enumSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.maxloadtype", false, EMaxLoadType.class, EMaxLoadType.MaxStepLoad);

	// Allowed range is 30 to 180, default 40.
	public static final IntegerSettingsProperty MAX_LOAD_TIME = intSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.maxloadtime", false, 40, 30, 180);

	/**
	 * Only EStepTimeType.Remaining is passed after the enum class.
	 */
	public static final EnumSettingsProperty<EStepTimeType> STEP_TIME_TYPE = enumSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.steptimetype", false, EStepTimeType.class, EStepTimeType.Remaining);

	/**
	 * Its key ends in initrecoverytype, unlike the field name; the key, not the field name,
	 * identifies the stored value.
	 */
	public static final EnumSettingsProperty<EExerciseRecoveryType> RECOVERY_TYPE = enumSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.initrecoverytype", false, EExerciseRecoveryType.class, EExerciseRecoveryType.Direct);

	/**
	 * This toggle and SHOW_CHART_LEGEND below both pass true as their last argument.
	 */
	public static final BooleanSettingsProperty SHOW_AVERAGE_COMPLEX = booleanSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.showaveragecomplex", false, true);

	public static final BooleanSettingsProperty SHOW_CHART_LEGEND = booleanSetting(ESettingLevel.USER, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.showchartlegend", false, true);

	/**
	 * Stores the audio file chosen to notify the user to start a new NIBP
	 * measurement while exercising.
	 */
	public static final FileSettingsProperty NIBP_NOTIFICATION = fileSetting(ESettingLevel.DEVICE, ExerciseGeneralSettings.class, "recording.exerciseecg.recordersettings.nibpnotification", false, null, //$NON-NLS-N$
			new FileChooser.ExtensionFilter(I18N.translate(ExerciseRecorderSettings.class, "ExerciseRecorderSettings.AudioFiles.Text"), //$NON-NLS-N$
					"*.mp3")); //$NON-NLS-N$

	@Override
	public String getSectionName()
	{
		// Matches the prefix of every key in this class, for example
		// recording.exerciseecg.recordersettings.jpoint.
		return "recording.exerciseecg.recordersettings";
	}
}

/*
 * Declares six user-level enum settings for the waveform views, an amplitude and a speed for each
 * of the rhythm, continuous and average views. Each is built by enumSetting with the same argument
 * order: level, owner class, key, a false flag, the enum class, one lone value, then the list of
 * choices. Every amplitude setting offers the same five values from 2.5 to 40 mm/mV, and every
 * speed setting the same five from 6.25 to 100 mm/s.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

/**
 * This class contains the settings for the default scales of the waveform views.
 *
 */
public class ExerciseScaleSettings extends AbstractSettingsProvider
{
	/**
	 * Its lone value is _10_mm_per_mV, which is also one of the five listed choices.
	 */
	public static final EnumSettingsProperty<EWaveWidgetAmplitude> RHYTHM_AMPLITUDE = enumSetting(ESettingLevel.USER, ExerciseScaleSettings.class,
			"recording.exerciseecg.scalesettings.rhythm.amplitude", false, EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
			EWaveWidgetAmplitude._2_5_mm_per_mV, EWaveWidgetAmplitude._5_mm_per_mV, EWaveWidgetAmplitude._10_mm_per_mV,
			EWaveWidgetAmplitude._20_mm_per_mV, EWaveWidgetAmplitude._40_mm_per_mV);
	/**
	 * Its lone value is _25_mm_per_s for the rhythm speed.
	 */
	public static final EnumSettingsProperty<EWaveWidgetSpeed> RHYTHM_SPEED = enumSetting(ESettingLevel.USER, ExerciseScaleSettings.class,
			"recording.exerciseecg.scalesettings.rhythm.speed", false, EWaveWidgetSpeed.class, EWaveWidgetSpeed._25_mm_per_s,
			EWaveWidgetSpeed._6_25_mm_per_s, EWaveWidgetSpeed._12_5_mm_per_s, EWaveWidgetSpeed._25_mm_per_s,
			EWaveWidgetSpeed._50_mm_per_s, EWaveWidgetSpeed._100_mm_per_s);
	public static final EnumSettingsProperty<EWaveWidgetAmplitude> CONTINUOUS_AMPLITUDE = enumSetting(ESettingLevel.USER, ExerciseScaleSettings.class,
			"recording.exerciseecg.scalesettings.continuous.amplitude", false, EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
			EWaveWidgetAmplitude._2_5_mm_per_mV, EWaveWidgetAmplitude._5_mm_per_mV, EWaveWidgetAmplitude._10_mm_per_mV,
			EWaveWidgetAmplitude._20_mm_per_mV, EWaveWidgetAmplitude._40_mm_per_mV);
	/**
	 * Differs from the rhythm speed: its lone value is _12_5_mm_per_s, half of the rhythm's 25
	 * mm/s.
	 */
	public static final EnumSettingsProperty<EWaveWidgetSpeed> CONTINUOUS_SPEED = enumSetting(ESettingLevel.USER, ExerciseScaleSettings.class,
			"recording.exerciseecg.scalesettings.continuous.speed", false, EWaveWidgetSpeed.class, EWaveWidgetSpeed._12_5_mm_per_s,
			EWaveWidgetSpeed._6_25_mm_per_s, EWaveWidgetSpeed._12_5_mm_per_s, EWaveWidgetSpeed._25_mm_per_s,
			EWaveWidgetSpeed._50_mm_per_s, EWaveWidgetSpeed._100_mm_per_s);
	public static final EnumSettingsProperty<EWaveWidgetAmplitude> AVERAGE_AMPLITUDE = enumSetting(ESettingLevel.USER, ExerciseScaleSettings.class,
			"recording.exerciseecg.scalesettings.average.amplitude", false, EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
			EWaveWidgetAmplitude._2_5_mm_per_mV, EWaveWidgetAmplitude._5_mm_per_mV, EWaveWidgetAmplitude._10_mm_per_mV,
			EWaveWidgetAmplitude._20_mm_per_mV, EWaveWidgetAmplitude._40_mm_per_mV);
	/**
	 * Uses _50_mm_per_s, twice the rhythm's 25 mm/s, while all three amplitude settings share
	 * _10_mm_per_mV.
	 */
	public static final EnumSettingsProperty<EWaveWidgetSpeed> AVERAGE_SPEED = enumSetting(ESettingLevel.USER, ExerciseScaleSettings.class,
			"recording.exerciseecg.scalesettings.average.speed", false, EWaveWidgetSpeed.class, EWaveWidgetSpeed._50_mm_per_s,
			EWaveWidgetSpeed._6_25_mm_per_s, EWaveWidgetSpeed._12_5_mm_per_s, EWaveWidgetSpeed._25_mm_per_s,
			EWaveWidgetSpeed._50_mm_per_s, EWaveWidgetSpeed._100_mm_per_s);

	@Override
	public String getSectionName()
	{
		// The same string prefixes every key above, e.g.
		// "recording.exerciseecg.scalesettings.rhythm.amplitude".
		return "recording.exerciseecg.scalesettings";
	}

}

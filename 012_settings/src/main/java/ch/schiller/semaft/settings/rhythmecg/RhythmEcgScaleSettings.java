/*
 * Declares four user-level enum settings that hold the default amplitude and speed of the rhythm
 * and continuous plots in the rhythm ECG view. Each one is built once as a static constant through
 * the inherited enumSetting factory. The factory gets a key, the enum class, a default and an
 * explicit array of the same five values. Both amplitudes default to 10 mm/mV. Rhythm speed
 * defaults to 25 mm/s and continuous speed to 12.5 mm/s. RhythmEcgScaleSettingsPage reads these
 * constants for its rows and search keys.
 */
package ch.schiller.semaft.settings.rhythmecg;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

/**
 * Application settings group for the default scale of the rhythm ECG view.
 */
public final class RhythmEcgScaleSettings extends AbstractSettingsProvider {

    /**
     * The default amplitude for the rhythm plot.
     */
    public static final EnumSettingsProperty<EWaveWidgetAmplitude> RHYTHM_AMPLITUDE = RhythmEcgScaleSettings.enumSetting(ESettingLevel.USER, RhythmEcgScaleSettings.class,
        "recording.rhythmecg.scalesettings.rhythm.amplitude", false, EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
            new EWaveWidgetAmplitude[] {
                EWaveWidgetAmplitude._2_5_mm_per_mV,
                EWaveWidgetAmplitude._5_mm_per_mV,
                EWaveWidgetAmplitude._10_mm_per_mV,
                EWaveWidgetAmplitude._20_mm_per_mV,
                EWaveWidgetAmplitude._40_mm_per_mV,
            });

    /**
     * The default speed for the rhythm plot.
     */
    public static final EnumSettingsProperty<EWaveWidgetSpeed> RHYTHM_SPEED = RhythmEcgScaleSettings.enumSetting(ESettingLevel.USER, RhythmEcgScaleSettings.class,
        "recording.rhythmecg.scalesettings.rhythm.speed", false, EWaveWidgetSpeed.class, EWaveWidgetSpeed._25_mm_per_s,
            new EWaveWidgetSpeed[] {
                EWaveWidgetSpeed._6_25_mm_per_s,
                EWaveWidgetSpeed._12_5_mm_per_s,
                EWaveWidgetSpeed._25_mm_per_s,
                EWaveWidgetSpeed._50_mm_per_s,
                EWaveWidgetSpeed._100_mm_per_s,
            });

    /**
     * The default amplitude for the continuous plot.
     */
    public static final EnumSettingsProperty<EWaveWidgetAmplitude> CONTINUOUS_AMPLITUDE = RhythmEcgScaleSettings.enumSetting(ESettingLevel.USER, RhythmEcgScaleSettings.class,
        "recording.rhythmecg.scalesettings.continuous.amplitude", false, EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
            new EWaveWidgetAmplitude[] {
                EWaveWidgetAmplitude._2_5_mm_per_mV,
                EWaveWidgetAmplitude._5_mm_per_mV,
                EWaveWidgetAmplitude._10_mm_per_mV,
                EWaveWidgetAmplitude._20_mm_per_mV,
                EWaveWidgetAmplitude._40_mm_per_mV,
            });

    /**
     * The default speed for the continuous plot.
     */
    public static final EnumSettingsProperty<EWaveWidgetSpeed> CONTINUOUS_SPEED = RhythmEcgScaleSettings.enumSetting(ESettingLevel.USER, RhythmEcgScaleSettings.class,
        "recording.rhythmecg.scalesettings.continuous.speed", false, EWaveWidgetSpeed.class, EWaveWidgetSpeed._12_5_mm_per_s,
            new EWaveWidgetSpeed[] {
                EWaveWidgetSpeed._6_25_mm_per_s,
                EWaveWidgetSpeed._12_5_mm_per_s,
                EWaveWidgetSpeed._25_mm_per_s,
                EWaveWidgetSpeed._50_mm_per_s,
                EWaveWidgetSpeed._100_mm_per_s,
            });


    /**
     * The returned section name is the prefix shared by every key above, for example
     * "recording.rhythmecg.scalesettings.continuous.speed"; keep them in step when renaming.
     */
    @Override
    public String getSectionName() {
        return "recording.rhythmecg.scalesettings";
    }
}

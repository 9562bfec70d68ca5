/*
 * Declares four user-level enum settings that hold the default amplitude and speed of the rhythm
 * and average plots in the resting ECG view. Each one is built once as a static constant through
 * the inherited enumSetting factory. The factory gets a key, the enum class, a default and an
 * explicit array of the five values offered. Both amplitudes default to 10 mm/mV. The speeds
 * default differently: 25 mm/s for rhythm and 50 mm/s for average. RestingEcgScaleSettingsPage
 * reads these constants both to lay out its rows and to build its search keys.
 */
package ch.schiller.semaft.settings.restingecg;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

/**
 * Application settings group for the default scale of the resting ECG view.
 */
public final class RestingEcgScaleSettings extends AbstractSettingsProvider {

    /**
     * The default amplitude for the rhythm plot.
     */
    public static final EnumSettingsProperty<EWaveWidgetAmplitude> RHYTHM_AMPLITUDE = RestingEcgScaleSettings.enumSetting(ESettingLevel.USER, RestingEcgScaleSettings.class,
        "recording.recg.scalesettings.rhythm.amplitude", false, EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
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
    public static final EnumSettingsProperty<EWaveWidgetSpeed> RHYTHM_SPEED = RestingEcgScaleSettings.enumSetting(ESettingLevel.USER, RestingEcgScaleSettings.class,
        "recording.recg.scalesettings.rhythm.speed", false, EWaveWidgetSpeed.class, EWaveWidgetSpeed._25_mm_per_s,
            new EWaveWidgetSpeed[] {
                EWaveWidgetSpeed._6_25_mm_per_s,
                EWaveWidgetSpeed._12_5_mm_per_s,
                EWaveWidgetSpeed._25_mm_per_s,
                EWaveWidgetSpeed._50_mm_per_s,
                EWaveWidgetSpeed._100_mm_per_s,
            });

    /**
     * The default amplitude for the average plot.
     */
    public static final EnumSettingsProperty<EWaveWidgetAmplitude> AVERAGE_AMPLITUDE = RestingEcgScaleSettings.enumSetting(ESettingLevel.USER, RestingEcgScaleSettings.class,
        "recording.recg.scalesettings.average.amplitude", false, EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
            new EWaveWidgetAmplitude[] {
                EWaveWidgetAmplitude._2_5_mm_per_mV,
                EWaveWidgetAmplitude._5_mm_per_mV,
                EWaveWidgetAmplitude._10_mm_per_mV,
                EWaveWidgetAmplitude._20_mm_per_mV,
                EWaveWidgetAmplitude._40_mm_per_mV,
            });

    /**
     * The default speed for the average plot.
     */
    public static final EnumSettingsProperty<EWaveWidgetSpeed> AVERAGE_SPEED = RestingEcgScaleSettings.enumSetting(ESettingLevel.USER, RestingEcgScaleSettings.class,
        "recording.recg.scalesettings.average.speed", false, EWaveWidgetSpeed.class, EWaveWidgetSpeed._50_mm_per_s,
            new EWaveWidgetSpeed[] {
                EWaveWidgetSpeed._6_25_mm_per_s,
                EWaveWidgetSpeed._12_5_mm_per_s,
                EWaveWidgetSpeed._25_mm_per_s,
                EWaveWidgetSpeed._50_mm_per_s,
                EWaveWidgetSpeed._100_mm_per_s,
            });


    /**
     * The returned section name is the prefix shared by every key declared above, for example
     * "recording.recg.scalesettings.rhythm.amplitude" starts with it. When renaming the section or
     * a key, keep the two in step so each key still begins with this string.
     */
    @Override
    public String getSectionName() {
        return "recording.recg.scalesettings";
    }
}

/*
 * Declares three user-level enum settings for the rescue wave display under the section
 * "recording.rescue.scalesettings": rhythm amplitude, impedance amplitude and speed.
 * RescueScaleSettingsPage adds each one to its page through addSetting.
 */
package ch.schiller.semaft.settings.rescue;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.settings.EImpedanceAmplitude;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

public final class RescueScaleSettings extends AbstractSettingsProvider {

    /**
     * The value passed right after the enum class, _10_mm_per_mV, reappears among the five values
     * that follow, which double from one to the next, from 2.5 to 40 mm/mV.
     */
    public static final EnumSettingsProperty<EWaveWidgetAmplitude> RHYTHM_AMPLITUDE = enumSetting(
            ESettingLevel.USER, RescueScaleSettings.class, "recording.rescue.scalesettings.rhythm.amplitude", false, 
            EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
            EWaveWidgetAmplitude._2_5_mm_per_mV, EWaveWidgetAmplitude._5_mm_per_mV, EWaveWidgetAmplitude._10_mm_per_mV, EWaveWidgetAmplitude._20_mm_per_mV, EWaveWidgetAmplitude._40_mm_per_mV);
    
    /**
     * Here the value after the class, _12_mm_per_ohm, is one of eight listed values that run from
     * 1 to 30 mm/ohm in uneven steps.
     */
    public static final EnumSettingsProperty<EImpedanceAmplitude> IMPEDANCE_AMPLITUDE = enumSetting(
            ESettingLevel.USER, RescueScaleSettings.class, "recording.rescue.scalesettings.impedance.amplitude", false,
            EImpedanceAmplitude.class, EImpedanceAmplitude._12_mm_per_ohm,
            EImpedanceAmplitude._1_mm_per_ohm, EImpedanceAmplitude._2_mm_per_ohm, EImpedanceAmplitude._4_mm_per_ohm, EImpedanceAmplitude._6_mm_per_ohm, EImpedanceAmplitude._12_mm_per_ohm, EImpedanceAmplitude._18_mm_per_ohm, EImpedanceAmplitude._24_mm_per_ohm, EImpedanceAmplitude._30_mm_per_ohm);

    /**
     * Speed lists five values that double from 6.25 to 100 mm/s, with _25_mm_per_s, the value
     * after the class, in the middle.
     */
    public static final EnumSettingsProperty<EWaveWidgetSpeed> SPEED = enumSetting(
            ESettingLevel.USER, RescueScaleSettings.class, "recording.rescue.scalesettings.speed", false,
            EWaveWidgetSpeed.class, EWaveWidgetSpeed._25_mm_per_s,
            EWaveWidgetSpeed._6_25_mm_per_s, EWaveWidgetSpeed._12_5_mm_per_s, EWaveWidgetSpeed._25_mm_per_s, EWaveWidgetSpeed._50_mm_per_s, EWaveWidgetSpeed._100_mm_per_s);
    
    @Override
    public String getSectionName() {
        return "recording.rescue.scalesettings";
    }
}

/*
 * Declares six user-level enum settings as shared static constants. They hold the amplitude (mm
 * per mV) and sweep speed (mm per s) for three SAECG signal views: average, filtered and
 * magnitude. Every property key starts with the section name that getSectionName returns, so all
 * six belong to one settings section. The scale settings page and its search keys read these
 * constants directly.
 */
package ch.schiller.semaft.settings.saecg;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

/**
 * Settings for the signal scales of the SAECG user interface.
 */
public final class SaEcgScaleSettings extends AbstractSettingsProvider {

  /**
   * In every constant here, the value passed right after the enum class also appears in the list
   * that follows it. For this one, _10_mm_per_mV appears again beside _20_mm_per_mV.
   */
  public static final EnumSettingsProperty<EWaveWidgetAmplitude> AVERAGE_AMPLITUDE =
      enumSetting(ESettingLevel.USER, SaEcgScaleSettings.class,
          "recording.saecg.scalesettings.average.amplitude", false,
          EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._10_mm_per_mV,
          EWaveWidgetAmplitude._10_mm_per_mV, EWaveWidgetAmplitude._20_mm_per_mV);

  public static final EnumSettingsProperty<EWaveWidgetSpeed> AVERAGE_SPEED =
      enumSetting(ESettingLevel.USER, SaEcgScaleSettings.class,
          "recording.saecg.scalesettings.average.speed", false,
          EWaveWidgetSpeed.class, EWaveWidgetSpeed._100_mm_per_s, EWaveWidgetSpeed._50_mm_per_s,
          EWaveWidgetSpeed._100_mm_per_s, EWaveWidgetSpeed._200_mm_per_s);

  public static final EnumSettingsProperty<EWaveWidgetAmplitude> FILTERED_AMPLITUDE =
      enumSetting(ESettingLevel.USER, SaEcgScaleSettings.class,
          "recording.saecg.scalesettings.filtered.amplitude", false,
          EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._100_mm_per_mV,
          EWaveWidgetAmplitude._100_mm_per_mV, EWaveWidgetAmplitude._200_mm_per_mV);

  public static final EnumSettingsProperty<EWaveWidgetSpeed> FILTERED_SPEED = enumSetting(
      ESettingLevel.USER, SaEcgScaleSettings.class, "recording.saecg.scalesettings.filtered.speed",
      false, EWaveWidgetSpeed.class,
      EWaveWidgetSpeed._100_mm_per_s, EWaveWidgetSpeed._50_mm_per_s, EWaveWidgetSpeed._100_mm_per_s,
      EWaveWidgetSpeed._200_mm_per_s);

  /**
   * Magnitude amplitude offers three values rather than two, and its leading value _1000_mm_per_mV
   * is the last entry of that list.
   */
  public static final EnumSettingsProperty<EWaveWidgetAmplitude> MAGNITUDE_AMPLITUDE =
      enumSetting(ESettingLevel.USER, SaEcgScaleSettings.class,
          "recording.saecg.scalesettings.magnitude.amplitude", false,
          EWaveWidgetAmplitude.class, EWaveWidgetAmplitude._1000_mm_per_mV,
          EWaveWidgetAmplitude._500_mm_per_mV, EWaveWidgetAmplitude._750_mm_per_mV,
          EWaveWidgetAmplitude._1000_mm_per_mV);

  /**
   * Unlike the other two speed settings, magnitude speed offers only 200 and 500 mm per s and
   * leaves out 50 and 100.
   */
  public static final EnumSettingsProperty<EWaveWidgetSpeed> MAGNITUDE_SPEED =
      enumSetting(ESettingLevel.USER, SaEcgScaleSettings.class,
          "recording.saecg.scalesettings.magnitude.speed", false,
          EWaveWidgetSpeed.class, EWaveWidgetSpeed._200_mm_per_s, EWaveWidgetSpeed._200_mm_per_s,
          EWaveWidgetSpeed._500_mm_per_s);


  /**
   * This matches the common prefix of all six keys above, so a change here should be mirrored in
   * those keys.
   */
  @Override
  public String getSectionName() {
    return "recording.saecg.scalesettings";
  }

}

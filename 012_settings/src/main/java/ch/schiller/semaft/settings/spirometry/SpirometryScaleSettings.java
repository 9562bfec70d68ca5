/*
 * Declares four plot-scale settings for spirometry curves: volume in mm per litre and time in mm
 * per second, each for FVC and for SVC/MVV. All four are USER-level enum properties of the
 * recording.spirometry.scale section. SpirometryScaleSettingsPage reads them to build its controls
 * and search keys.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class SpirometryScaleSettings extends AbstractSettingsProvider {

  @Override
  public String getSectionName() {
    return "recording.spirometry.scale";
  }

  /**
   * The volume scales offer 5, 10 and 20 mm per litre, and _10_mm_per_l is passed directly after
   * the enum class.
   */
  public static final EnumSettingsProperty<ESpirometryVolume> FVC_VOLUME =
        enumSetting(
                ESettingLevel.USER,
                SpirometryScaleSettings.class,
                "recording.spirometry.fvcscale.volume",
                false,
                ESpirometryVolume.class,
                ESpirometryVolume._10_mm_per_l,
                ESpirometryVolume._5_mm_per_l,
                ESpirometryVolume._10_mm_per_l,
                ESpirometryVolume._20_mm_per_l);

  /**
   * The time scales list 10 to 40 mm per second in steps of 10.
   */
  public static final EnumSettingsProperty<ESpirometryTime> FVC_TIME =
          enumSetting(
                ESettingLevel.USER,
                SpirometryScaleSettings.class,
                "recording.spirometry.fvcscale.time",
                false,
                ESpirometryTime.class,
                ESpirometryTime._20_mm_per_s,
                ESpirometryTime._10_mm_per_s,
                ESpirometryTime._20_mm_per_s,
                ESpirometryTime._30_mm_per_s,
                ESpirometryTime._40_mm_per_s);

  /**
   * The arguments match FVC_VOLUME except for the key, so the two volume scales offer the same
   * choices but are stored separately.
   */
  public static final EnumSettingsProperty<ESpirometryVolume> SVC_MVV_VOLUME =
            enumSetting(
                  ESettingLevel.USER,
                  SpirometryScaleSettings.class,
                  "recording.spirometry.svcmvvscale.volume",
                  false,
                  ESpirometryVolume.class,
                  ESpirometryVolume._10_mm_per_l,
                  ESpirometryVolume._5_mm_per_l,
                  ESpirometryVolume._10_mm_per_l,
                  ESpirometryVolume._20_mm_per_l);

  /**
   * The choices are the same as in FVC_TIME, but _10_mm_per_s instead of _20_mm_per_s follows the
   * enum class.
   */
  public static final EnumSettingsProperty<ESpirometryTime> SVC_MVV_TIME =
            enumSetting(
                  ESettingLevel.USER,
                  SpirometryScaleSettings.class,
                  "recording.spirometry.svcmvvscale.time",
                  false,
                  ESpirometryTime.class,
                  ESpirometryTime._10_mm_per_s,
                  ESpirometryTime._10_mm_per_s,
                  ESpirometryTime._20_mm_per_s,
                  ESpirometryTime._30_mm_per_s,
                  ESpirometryTime._40_mm_per_s);
}

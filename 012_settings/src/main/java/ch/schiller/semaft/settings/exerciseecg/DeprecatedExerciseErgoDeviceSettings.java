/*
 * Keeps the earlier NIBP and SpO2 trend properties under the plain ergodevicesettings keys, with
 * no bike prefix. Their level, type, default and allowed values are the same as the bike variants
 * in BicycleDeviceSettings. Their keys differ, so values saved under the old names can still be
 * looked up alongside the new ones.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

@Deprecated
public final class DeprecatedExerciseErgoDeviceSettings extends AbstractSettingsProvider {

  @Deprecated
  public static final EnumSettingsProperty<ENibpDevice> NIBP_DEVICE = enumSetting(ESettingLevel.DEVICE, DeprecatedExerciseErgoDeviceSettings.class,
      "recording.exerciseecg.ergodevicesettings.nibpdevice", false, ENibpDevice.class, ENibpDevice.None, new ENibpDevice[] {
          ENibpDevice.None, ENibpDevice.ErgoDevice, ENibpDevice.BP200plus });

  @Deprecated
  public static final StringSettingsProperty NIBP_COM_PORT = stringSetting(ESettingLevel.DEVICE, DeprecatedExerciseErgoDeviceSettings.class,
      "recording.exerciseecg.ergodevicesettings.nibpcomport", false, null, 32);

  @Deprecated
  public static final BooleanSettingsProperty ENABLE_SPO2_TREND = booleanSetting(ESettingLevel.DEVICE, DeprecatedExerciseErgoDeviceSettings.class,
      "recording.exerciseecg.ergodevicesettings.enablespo2trend", false, Boolean.TRUE);


  @Override
  public String getSectionName() {
    // Unlike in BicycleDeviceSettings, this section name matches the prefix of the keys.
    return "recording.exerciseecg.ergodevicesettings";
  }


}

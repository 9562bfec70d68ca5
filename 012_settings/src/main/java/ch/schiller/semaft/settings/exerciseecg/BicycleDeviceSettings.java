/*
 * Declares the device-level settings for an exercise bicycle: whether it is active, its model, its
 * COM port, the NIBP device that goes with it, that device's port, and the SpO2 trend switch. Each
 * property is a static constant built once by the factory methods of the provider base class, and
 * every one is registered under this class and ESettingLevel.DEVICE. BicycleDeviceSettingsPage
 * reads these constants to build its editor.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.recording.exercise.acquire.EBikeModel;
import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public final class BicycleDeviceSettings extends AbstractSettingsProvider {

  public static final BooleanSettingsProperty ACTIVE = booleanSetting(ESettingLevel.DEVICE, BicycleDeviceSettings.class, "recording.exerciseecg.ergodevicesettings.bikeactive",
      false,
      Boolean.FALSE);

  /**
   * The default is Unsupported, and BicycleDeviceSettingsPage disables the COM port box for
   * exactly that value, so a fresh device shows no usable bike port until a model is chosen.
   */
  public static final EnumSettingsProperty<EBikeModel> MODEL = enumSetting(ESettingLevel.DEVICE, BicycleDeviceSettings.class, "recording.exerciseecg.ergodevicesettings.bikemodel", false,
      EBikeModel.class, EBikeModel.Unsupported, new EBikeModel[] { EBikeModel.ErgoSana, EBikeModel.ErgoLine, EBikeModel.Unsupported });

  public static final StringSettingsProperty COM_PORT = stringSetting(ESettingLevel.DEVICE, BicycleDeviceSettings.class, "recording.exerciseecg.ergodevicesettings.bikecomport", false,
      null, 32);

  /**
   * The keys carry a "bike" prefix, so they stay apart from the same-named properties in
   * DeprecatedExerciseErgoDeviceSettings. The default None hides the NIBP rows on the page.
   */
  public static final EnumSettingsProperty<ENibpDevice> NIBP_DEVICE = enumSetting(ESettingLevel.DEVICE, BicycleDeviceSettings.class,
      "recording.exerciseecg.ergodevicesettings.bikenibpdevice", false, ENibpDevice.class, ENibpDevice.None, new ENibpDevice[] {
          ENibpDevice.None, ENibpDevice.ErgoDevice, ENibpDevice.BP200plus });

  public static final StringSettingsProperty NIBP_COM_PORT = stringSetting(ESettingLevel.DEVICE, BicycleDeviceSettings.class, "recording.exerciseecg.ergodevicesettings.bikenibpcomport", false,
      null, 32);

  public static final BooleanSettingsProperty ENABLE_SPO2_TREND = booleanSetting(ESettingLevel.DEVICE, BicycleDeviceSettings.class,
      "recording.exerciseecg.ergodevicesettings.bikeenablespo2trend", false, Boolean.TRUE);


  @Override
  public String getSectionName() {
    // The section name says bikedevicesettings, while every key above begins with
    // ergodevicesettings.
    return "recording.exerciseecg.bikedevicesettings";
  }
}

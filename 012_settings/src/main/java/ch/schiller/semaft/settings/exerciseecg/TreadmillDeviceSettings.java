/*
 * Declares the device-level settings for a treadmill and its NIBP device: whether the treadmill is
 * active, its model, speed unit and COM port, the NIBP device type and COM port, and whether the
 * SpO2 trend is enabled. Each setting is created by a factory taking level, owner class, key and a
 * false flag, followed by type-specific values.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.recording.exercise.acquire.ETreadmillModel;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public final class TreadmillDeviceSettings extends AbstractSettingsProvider
{
	/**
	 * Passes Boolean.FALSE as its value.
	 */
	public static final BooleanSettingsProperty ACTIVE = booleanSetting(ESettingLevel.DEVICE, TreadmillDeviceSettings.class,
			"recording.exerciseecg.ergodevicesettings.treadmillactive", false, Boolean.FALSE);

	/**
	 * Its lone value is Unsupported, which also closes the list of five models.
	 */
	public static final EnumSettingsProperty<ETreadmillModel> MODEL = enumSetting(ESettingLevel.DEVICE, TreadmillDeviceSettings.class,
			"recording.exerciseecg.ergodevicesettings.treadmillmodel", false, ETreadmillModel.class, ETreadmillModel.Unsupported,
			ETreadmillModel.MTM1500_Trackmaster, ETreadmillModel.MTM1400_Trackmaster, ETreadmillModel.Intertrack8100,
			ETreadmillModel.Trackmaster428, ETreadmillModel.Unsupported);

	/**
	 * Offers kmh and mph, with kmh as the lone value before the list.
	 */
	public static final EnumSettingsProperty<ESpeed> SPEED_UNIT = enumSetting(ESettingLevel.DEVICE, TreadmillDeviceSettings.class,
			"recording.exerciseecg.ergodevicesettings.treadmillspeedunit", false, ESpeed.class, ESpeed.kmh, ESpeed.kmh, ESpeed.mph);

	/**
	 * Passes null as its value and 32 after it; NIBP_COM_PORT below uses the same pair.
	 */
	public static final StringSettingsProperty COM_PORT = stringSetting(ESettingLevel.DEVICE, TreadmillDeviceSettings.class,
			"recording.exerciseecg.ergodevicesettings.treadmillcomport", false, null, 32);

	/**
	 * Its lone value is None, followed by the three choices None, ErgoDevice and BP200plus.
	 */
	public static final EnumSettingsProperty<ENibpDevice> NIBP_DEVICE = enumSetting(ESettingLevel.DEVICE, TreadmillDeviceSettings.class,
			"recording.exerciseecg.ergodevicesettings.treadmillnibpdevice", false, ENibpDevice.class, ENibpDevice.None, ENibpDevice.None,
			ENibpDevice.ErgoDevice, ENibpDevice.BP200plus);

	public static final StringSettingsProperty NIBP_COM_PORT = stringSetting(ESettingLevel.DEVICE, TreadmillDeviceSettings.class,
			"recording.exerciseecg.ergodevicesettings.treadmillnibpcomport", false, null, 32);

	/**
	 * Unlike ACTIVE, passes Boolean.TRUE.
	 */
	public static final BooleanSettingsProperty ENABLE_SPO2_TREND = booleanSetting(ESettingLevel.DEVICE, TreadmillDeviceSettings.class,
			"recording.exerciseecg.ergodevicesettings.treadmillenablespo2trend", false, Boolean.TRUE);

	@Override
	public String getSectionName()
	{
		// The section name "treadmilldevicesettings" differs from the "ergodevicesettings" segment
		// used in every key above.
		return "recording.exerciseecg.treadmilldevicesettings";
	}

}

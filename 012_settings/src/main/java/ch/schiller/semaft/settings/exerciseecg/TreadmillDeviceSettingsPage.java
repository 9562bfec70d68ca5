package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.commons.I18N;
import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.recording.exercise.acquire.ETreadmillModel;
import ch.schiller.semaft.settings.ComPortSettingBox;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

/**
 * This settings page manages the treadmill device's settings:
 * <ul>
 * <li>ACTIVE: Whether the treadmill device is used; the device rows are only shown if this setting is true;</li>
 * <li>MODEL: The type of treadmill device; the COM port can not be set for unsupported models;</li>
 * <li>COM_PORT: The COM port to communicate with the device;</li>
 * <li>SPEED_UNIT: The speed unit of the treadmill;</li>
 * <li>NIBP_DEVICE: The type of NIBP device;</li>
 * <li>NIBP_COM_PORT: The COM port to communicate with the BP200 device;</li>
 * <li>ENABLE_SPO2_TREND: Whether the SpO2 trend is enabled.</li>
 * </ul>
 * 
 */
public final class TreadmillDeviceSettingsPage extends AbstractSettingsPage
{
	/**
	 * Both boxes are created in createSettingsPageNode. onDisplay and onHide dereference them, so
	 * the node must be built before either runs.
	 */
	private ComPortSettingBox treadmillComPortSettingBox;
	private ComPortSettingBox treadmillNIBPComPortSettingBox;

	public TreadmillDeviceSettingsPage()
	{
		super(I18N.translate(TreadmillDeviceSettingsPage.class, "settings.recording.exerciseecg.treadmill.title"), null);
	}

	@Override
	public int getPosition()
	{
		return 400;
	}

	@Override
	public Collection<String> getSearchKeys()
	{
		return Arrays.asList(
				TreadmillDeviceSettings.MODEL.getDisplayName(),
				TreadmillDeviceSettings.COM_PORT.getDisplayName(),
				TreadmillDeviceSettings.SPEED_UNIT.getDisplayName(),
				TreadmillDeviceSettings.NIBP_DEVICE.getDisplayName(),
				TreadmillDeviceSettings.NIBP_COM_PORT.getDisplayName(),
				TreadmillDeviceSettings.ENABLE_SPO2_TREND.getDisplayName());
	}

	@Override
	public void onDisplay()
	{
		// The boxes resume after the base page is displayed. onHide pauses them before the base
		// hide, mirroring this order.
		super.onDisplay();

		treadmillComPortSettingBox.onResume();
		treadmillNIBPComPortSettingBox.onResume();
	}

	@Override
	public void onHide()
	{
		treadmillComPortSettingBox.onPause();
		treadmillNIBPComPortSettingBox.onPause();
		super.onHide();
	}

	@Override
	protected Node createSettingsPageNode()
	{
		final SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
		treadmillComPortSettingBox = new ComPortSettingBox(TreadmillDeviceSettings.COM_PORT);
		// Disabled for Unsupported models. The builder combines this condition with the setting's
		// level.
		treadmillComPortSettingBox.disableProperty().bind(builder.getDisableBinding(
				TreadmillDeviceSettings.MODEL.isEqualTo(ETreadmillModel.Unsupported), TreadmillDeviceSettings.COM_PORT.getLevel()));

		treadmillNIBPComPortSettingBox = new ComPortSettingBox(TreadmillDeviceSettings.NIBP_COM_PORT);
		// Editable only for BP200plus. ErgoDevice leaves the row present but disabled.
		treadmillNIBPComPortSettingBox.disableProperty().bind(builder.getDisableBinding(
				TreadmillDeviceSettings.NIBP_DEVICE.isNotEqualTo(ENibpDevice.BP200plus), TreadmillDeviceSettings.NIBP_COM_PORT.getLevel()));
		// The second visibility condition repeats the ACTIVE check, so the rows it governs stay
		// hidden while the treadmill is off, whatever NIBP device is selected.
		return builder
				.addSetting(TreadmillDeviceSettings.ACTIVE)
				.rowsVisibleIf(TreadmillDeviceSettings.ACTIVE.isEqualTo(Boolean.TRUE))
				.addSetting(TreadmillDeviceSettings.MODEL)
				.addLabeledRow(TreadmillDeviceSettings.COM_PORT.getDisplayName(), treadmillComPortSettingBox,
						builder.createElevateNode(TreadmillDeviceSettings.COM_PORT))
				.addSetting(TreadmillDeviceSettings.SPEED_UNIT)
				.addSetting(TreadmillDeviceSettings.NIBP_DEVICE)
				.addLabeledRow(TreadmillDeviceSettings.NIBP_COM_PORT.getDisplayName(), treadmillNIBPComPortSettingBox,
						builder.createElevateNode(TreadmillDeviceSettings.NIBP_COM_PORT))
				.rowsVisibleIf(TreadmillDeviceSettings.NIBP_DEVICE.isNotEqualTo(ENibpDevice.None)
						.and(TreadmillDeviceSettings.ACTIVE.isEqualTo(Boolean.TRUE)))
				.addSetting(TreadmillDeviceSettings.ENABLE_SPO2_TREND)
				.build();

	}

}

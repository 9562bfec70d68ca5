/*
 * Tracks MS-12USB devices on the shared device list through USB HID events. startup adds each
 * currently connected device on the calling thread, then registers this object as a HID listener.
 * Attach and detach events update the list on the JavaFX thread, a HID failure is handled like a
 * detach, and shutdown unregisters the listener.
 */
package ch.schiller.semaft.base.devices;

import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.device.ms12.MS12Device;
import ch.schiller.ecg.device.ms12.MS12usbDeviceFactory;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.ObservableList;

import javax.annotation.Nonnull;

import org.hid4java.HidManager;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MS12UsbDiscoverer implements IEcgDeviceDiscoverer, HidServicesListener
{
	private static final Logger LOG = LoggerFactory.getLogger(MS12UsbDiscoverer.class);
	private ObservableList<IEcgDevice> devices;

	@Override
	public void startup(@Nonnull ObservableList<IEcgDevice> devices)
	{
		this.devices = devices;

		// Lookup usb connected devices
		Set<DeviceIdentification> deviceUUIDs = MS12usbDeviceFactory.getInstance()
				.lookupConnectedDevices();

		// create IEcgDevice-instances and add them to observableList
		for (DeviceIdentification deviceIdent : deviceUUIDs)
		{
			// Each device is added without the contains check that the attach handler uses.
			devices.add(MS12usbDeviceFactory.getInstance().getDeviceInstance(
					deviceIdent));
		}

		// create listener in case of usb-device change
		HidManager.getHidServices().addHidServicesListener(this);
	}

	@Override
	public void shutdown()
	{
		HidManager.getHidServices().removeUsbServicesListener(this);
	}

	@Override
	public void hidDeviceAttached(HidServicesEvent event)
	{
		// The factory resolves the HID serial number; if it returns null, it knows no such device
		// and the event is ignored.
		DeviceIdentification deviceIdent = MS12usbDeviceFactory.getInstance()
				.getDeviceIdentification(event.getHidDevice().getSerialNumber());

		if (deviceIdent == null)
		{
			return;
		}

		// UI update
		Platform.runLater(() ->
		{
			// The instance is fetched on the JavaFX thread. contains compares with equals, so a
			// listed device is skipped only when the factory's instance equals the one already
			// listed.
			MS12Device deviceInstance = MS12usbDeviceFactory.getInstance().getDeviceInstance(
					deviceIdent);

			// add the new device connection
			if (!devices.contains(deviceInstance))
			{
				devices.add(deviceInstance);
			}
		});
	}

	@Override
	public void hidDeviceDetached(HidServicesEvent event)
	{
		// Scans a copy of the list for the first MS-12USB entry whose unique id equals the serial
		// number. Only that entry is removed, and the removal happens on the JavaFX thread.
		for (IEcgDevice device : new ArrayList<>(devices))
		{
			if (Objects.equals(event.getHidDevice().getSerialNumber(),
					device.getDeviceId().getUniqueId())
					&& Objects.equals(device.getDeviceId().getDeviceType(),
							"MS-12USB"))
			{
				// UI update
				Platform.runLater(() ->
				{
					devices.remove(device);
				});

				break;
			}
		}
	}

	@Override
	public void hidFailure(HidServicesEvent event)
	{
		LOG.error("HID-Failure for vendorId[{}], productId[{}], product[{}]",
				event.getHidDevice().getVendorId(), event.getHidDevice().getProductId(),
				event.getHidDevice().getProduct());
		// After logging, the failing device is removed as if it had been detached.
		hidDeviceDetached(event);
	}

	@Override
	public DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile profile)
	{
		return MS12UsbDataPipeDefinition.createDataPipeFactory(profile);
	}

	@Override
	public boolean supportsType(String identifier)
	{
		return Objects.equals(identifier, "MS-12USB");
	}
}

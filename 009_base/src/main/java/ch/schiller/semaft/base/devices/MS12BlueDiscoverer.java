/*
 * Keeps the shared device list in step with the MS-12blue devices paired over Bluetooth. startup
 * runs one refresh on the calling thread, then schedules a refresh every 30 seconds whose list
 * changes are posted to the JavaFX thread; shutdown cancels that schedule. Each refresh compares
 * unique ids: listed MS-12blue devices that are no longer paired are removed, newly paired ids are
 * added, and devices of other types are left alone. For example, with blue A and B and a USB
 * device C listed, and B and D paired, A is removed, D is added and C stays.
 */
package ch.schiller.semaft.base.devices;

import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.device.ms12.MS12blueDeviceFactory;
import ch.schiller.services.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ObservableList;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MS12BlueDiscoverer implements IEcgDeviceDiscoverer
{
	private static final int DISCOVERY_INTERVAL = 30;
	private static final Logger LOG = LoggerFactory.getLogger(MS12BlueDiscoverer.class);
	private ObservableList<IEcgDevice> devices;
	/**
	 * Null until startup, so calling shutdown before startup does nothing.
	 */
	private ScheduledFuture<?> refreshTask;

	@Override
	public void startup(@Nonnull ObservableList<IEcgDevice> devices)
	{
		this.devices = devices;

		refreshBluetoothDevices(true);

		// Because the initial delay is 0, a second, posted refresh runs right after the direct
		// one.
		refreshTask = TaskScheduler.getInstance().scheduleAtFixedRate(() -> refreshBluetoothDevices(false),
				0L, DISCOVERY_INTERVAL, TimeUnit.SECONDS);
	}

	@Override
	public void shutdown()
	{
		if (refreshTask != null)
		{
			// Passing false lets a refresh that is already running finish, and changes already
			// posted to the JavaFX thread are still applied.
			refreshTask.cancel(false);
		}
	}

	@Override
	public DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile dataType)
	{
		return MS12BlueDataPipeDefinition.createDataPipeFactory(dataType);
	}

	@Override
	public boolean supportsType(String deviceType)
	{
		return Objects.equals(deviceType, "MS-12blue");
	}

	private void refreshBluetoothDevices(boolean addInBackground)
	{
		try
		{
			Set<DeviceIdentification> newDevices = MS12blueDeviceFactory.getInstance()
					.lookupPairedDevices();

			// for removal preselection
			Map<String, DeviceIdentification> newDeviceUUIDs = new HashMap<>();
			// The map is keyed by unique id, so two paired identifications with the same id
			// collapse into the one iterated last.
			for (DeviceIdentification id : newDevices)
			{
				newDeviceUUIDs.put(id.getUniqueId(), id);
			}

			// list of old uuids
			List<String> oldDeviceUUIDs = new ArrayList<>();

			// a copy taken under the list's lock, as the JavaFX thread may change the list meanwhile
			List<IEcgDevice> currentDevices = new ArrayList<>(devices);

			for (IEcgDevice device : currentDevices)
			{
				if (Objects.equals(device.getDeviceId().getDeviceType(),
						"MS-12blue"))
				{
					oldDeviceUUIDs.add(device.getDeviceId().getUniqueId());
				}
			}

			// preselect devices to remove;
			List<IEcgDevice> devicesToRemove = new ArrayList<>();
			for (IEcgDevice current : currentDevices)
			{
				if (Objects.equals(current.getDeviceId().getDeviceType(),
						"MS-12blue")
						&& !newDeviceUUIDs.containsKey(current.getDeviceId().getUniqueId()))
				{
					devicesToRemove.add(current);
				}
			}

			// and now preselect devices to add
			List<IEcgDevice> devicesToAdd = new ArrayList<>();
			// Only ids that are absent from the list get a new device instance, so devices already
			// listed keep their instance.
			for (DeviceIdentification deviceId : newDevices)
			{
				if (!oldDeviceUUIDs.contains(deviceId.getUniqueId()))
				{
					devicesToAdd.add(MS12blueDeviceFactory.getInstance().getDeviceInstance(deviceId));
				}
			}

			// in background -> direct mutation of observable list
			// else ensure mutation in javaFX-thread
			if (addInBackground)
			{
				devices.removeAll(devicesToRemove);
				devices.addAll(devicesToAdd);
			}
			else
			{
				Platform.runLater(() ->
				{
					if (!devicesToRemove.isEmpty())
					{
						devices.removeAll(devicesToRemove);
					}
					if (!devicesToAdd.isEmpty())
					{
						devices.addAll(devicesToAdd);
					}
				});
			}
		}
		catch (Exception ex)
		{
			// Any exception from the lookup or the comparison is logged here, so the method never
			// throws it to startup or to the scheduled task.
			LOG.error("Error while refreshing list of paired bluetooth devices", ex);
		}
	}
}

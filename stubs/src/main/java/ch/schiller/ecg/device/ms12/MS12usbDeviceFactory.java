package ch.schiller.ecg.device.ms12;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Device stand-in for the missing library type ch.schiller.ecg.device.ms12.MS12usbDeviceFactory, written from its callers:
// finds MS-12 amplifiers connected by USB. No such device can be reached here, so the lookup finds none.
public final class MS12usbDeviceFactory
{
    private static final MS12usbDeviceFactory INSTANCE = new MS12usbDeviceFactory();

    private final Map<DeviceIdentification, MS12Device> instances = new ConcurrentHashMap<>();

    private MS12usbDeviceFactory()
    {
    }

    public static MS12usbDeviceFactory getInstance()
    {
        return INSTANCE;
    }

    /** The devices present now: none. */
    public Set<DeviceIdentification> lookupConnectedDevices()
    {
        return Collections.emptySet();
    }

    /** The identification of a device with the serial number, or null when it is none of these. */
    public DeviceIdentification getDeviceIdentification(final String serialNumber)
    {
        for (final DeviceIdentification id : lookupConnectedDevices())
        {
            if (id.getUniqueId().equals(serialNumber))
            {
                return id;
            }
        }
        return null;
    }

    /** The one device instance for the identification. */
    public MS12Device getDeviceInstance(final DeviceIdentification deviceId)
    {
        return instances.computeIfAbsent(deviceId, MS12Device::new);
    }
}

package ch.schiller.ecg.device.streamer;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Device stand-in for the missing library type ch.schiller.ecg.device.streamer.StreamerDeviceFactory, written from its callers:
// finds FT-1 streamers connected by USB. No such device can be reached here, so the lookup finds none.
public final class StreamerDeviceFactory
{
    private static final StreamerDeviceFactory INSTANCE = new StreamerDeviceFactory();

    private final Map<DeviceIdentification, StreamerDataDevice> instances = new ConcurrentHashMap<>();

    private StreamerDeviceFactory()
    {
    }

    public static StreamerDeviceFactory getInstance()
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
    public StreamerDataDevice getDeviceInstance(final DeviceIdentification deviceId)
    {
        return instances.computeIfAbsent(deviceId, StreamerDataDevice::new);
    }
}

package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification,
// written from its callers: type, unique id (serial number, address) and display name of a device.
public final class DeviceIdentification
{
    private final String deviceType;
    private final String uniqueId;
    private final String displayName;

    public DeviceIdentification(final String deviceType, final String uniqueId, final String displayName)
    {
        this.deviceType = deviceType;
        this.uniqueId = uniqueId;
        this.displayName = displayName;
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof DeviceIdentification && Objects.equals(deviceType, ((DeviceIdentification) o).deviceType)
                && Objects.equals(uniqueId, ((DeviceIdentification) o).uniqueId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(deviceType, uniqueId);
    }

    @Override
    public String toString()
    {
        return deviceType + ":" + uniqueId + " (" + displayName + ")";
    }
}

package ch.schiller.deviceinfo;

import java.util.Set;

// Replacement for the missing library type ch.schiller.deviceinfo.IDeviceInfo, written from its callers: what this
// station is (application, version, device id and serial number).
public interface IDeviceInfo
{
    String getApplicationId();

    Version getVersion();

    String getDeviceModel();

    String getDeviceId();

    ISerialNumber getSerialNumber();

    Set<Integer> getSerialNumberGroups();

    String getHardwareDeviceId();

    String getHardwareRevision();
}

package ch.schiller.deviceinfo;

// Stand-in for the missing library type ch.schiller.deviceinfo.IDeviceInfo, written from its callers.
public interface IDeviceInfo {
}

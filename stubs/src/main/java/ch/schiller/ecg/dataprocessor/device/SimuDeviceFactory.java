package ch.schiller.ecg.dataprocessor.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory, written from its callers.
public class SimuDeviceFactory {
}

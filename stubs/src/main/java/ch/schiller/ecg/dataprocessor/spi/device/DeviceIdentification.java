package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification, written from its callers.
public class DeviceIdentification {
}

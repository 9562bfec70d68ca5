package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.ISpo2Device, written from its callers.
public interface ISpo2Device {
}

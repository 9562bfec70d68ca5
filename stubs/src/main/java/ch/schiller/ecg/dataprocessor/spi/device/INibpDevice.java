package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.INibpDevice, written from its callers.
public interface INibpDevice {
}

package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.SimuBP200plusDevice, written from its callers.
public class SimuBP200plusDevice {
}

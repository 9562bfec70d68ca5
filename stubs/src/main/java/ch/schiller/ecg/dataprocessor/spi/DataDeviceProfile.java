package ch.schiller.ecg.dataprocessor.spi;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile, written from its callers.
public class DataDeviceProfile {
}

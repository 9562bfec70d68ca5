package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType,
// written from its callers: the kind of ECG amplifier, reported with the norm tests.
public enum EAmplifierType
{
    SIMULATION,
    MS12,
    STREAMER,
    UNKNOWN
}

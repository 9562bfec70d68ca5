package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.ELoadValueType,
// written from its callers: the quantities that make up an exercise load.
public enum ELoadValueType
{
    WATT,
    WATT_PER_KILOGRAMM,
    SPEED,
    ELEVATION
}

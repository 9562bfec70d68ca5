package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.ISpo2Device, written
// from its callers: a device that can also deliver the oxygen saturation trend.
public interface ISpo2Device extends IDataDevice
{
    void enableSpO2(boolean enabled);
}

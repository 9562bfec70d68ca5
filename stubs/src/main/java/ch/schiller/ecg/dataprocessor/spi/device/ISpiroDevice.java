package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice,
// written from its callers: a spirometer; its wave source delivers flow and volume.
public interface ISpiroDevice extends IDataDevice
{
    String getSerialNumber();

    String getSensorVersion();
}

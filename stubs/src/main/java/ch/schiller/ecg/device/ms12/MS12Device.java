package ch.schiller.ecg.device.ms12;

import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.device.UnreachableEcgDevice;

// Device stand-in for the missing library type ch.schiller.ecg.device.ms12.MS12Device, written from its callers:
// an MS-12 ECG amplifier on USB (device type "MS-12USB") or Bluetooth ("MS-12blue"), which cannot be reached here (see UnreachableEcgDevice).
public class MS12Device extends UnreachableEcgDevice
{
    public MS12Device(final DeviceIdentification deviceId)
    {
        super(deviceId, "MS-12", SamplingFrequency._1000HZ, EAmplifierType.MS12);
    }
}

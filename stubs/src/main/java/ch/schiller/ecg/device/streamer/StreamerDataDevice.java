package ch.schiller.ecg.device.streamer;

import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.device.UnreachableEcgDevice;

// Device stand-in for the missing library type ch.schiller.ecg.device.streamer.StreamerDataDevice, written from its callers:
// an FT-1 streaming ECG amplifier on USB (device type "Streamer"), which cannot be reached here (see UnreachableEcgDevice).
public class StreamerDataDevice extends UnreachableEcgDevice
{
    public StreamerDataDevice(final DeviceIdentification deviceId)
    {
        super(deviceId, "Streamer", SamplingFrequency._500HZ, EAmplifierType.STREAMER);
    }
}

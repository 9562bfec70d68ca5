package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;

import java.io.IOException;
import java.util.Collection;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.IDataDevice, written
// from its callers: a device that delivers data. Each data source of its profiles has a channel
// buffer; while the device runs it writes its blocks there.
public interface IDataDevice
{
    DeviceIdentification getDeviceId();

    Collection<DataDeviceProfile> getProfiles();

    /** The channel of one of the device's data sources, or null for a foreign source. */
    IChannelBuffer getChannelBuffer(DataDeviceProfile.DataSourceMetaData source);

    /** Starts the delivery of data. */
    void start() throws IOException;

    void stop();

    boolean isRunning();

    boolean isConnected();

    void disconnect();
}

package ch.schiller.device.bp200plus;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.INibpDevice;
import ch.schiller.ecg.dataprocessor.spi.device.SerialConnectionUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

// Device stand-in for the missing library type ch.schiller.device.bp200plus.BP200PlusDevice, written
// from its callers: the BP-200 plus blood pressure monitor on a serial port. Its protocol is not
// available here: start() opens the port (and fails where there is none); no measurement values
// are ever delivered. The trend source would carry NIBP_SYS and NIBP_DIA.
public class BP200PlusDevice implements INibpDevice
{
    private final SerialConnectionUtils.SerialConnection connection;
    private final DeviceIdentification deviceId;
    private final DataDeviceProfile.DataSourceMetaData trendSource =
            new DataDeviceProfile.DataSourceMetaData(ENumericSignal.NIBP_SYS.name(), EDataType.TREND, SamplingFrequency._1HZ);
    private final DataDeviceProfile profile = new DataDeviceProfile("BP-200 plus", trendSource);
    private final IChannelBuffer channel = IChannelBuffer.create(trendSource);
    private boolean running;

    public BP200PlusDevice(final SerialConnectionUtils.SerialConnection connection)
    {
        this.connection = connection;
        this.deviceId = new DeviceIdentification("BP200plus", connection.getPortName(), "BP-200 plus");
    }

    @Override
    public DeviceIdentification getDeviceId()
    {
        return deviceId;
    }

    @Override
    public Collection<DataDeviceProfile> getProfiles()
    {
        return Collections.singletonList(profile);
    }

    @Override
    public IChannelBuffer getChannelBuffer(final DataDeviceProfile.DataSourceMetaData source)
    {
        return source == trendSource ? channel : null;
    }

    @Override
    public synchronized void start() throws IOException
    {
        connection.open();
        running = true;
    }

    @Override
    public synchronized void stop()
    {
        running = false;
    }

    @Override
    public synchronized boolean isRunning()
    {
        return running;
    }

    @Override
    public boolean isConnected()
    {
        return connection.isOpen();
    }

    @Override
    public synchronized void disconnect()
    {
        running = false;
        connection.close();
    }

    @Override
    public void startMeasurement()
    {
        // the measurement command of the monitor is not known here
    }

    @Override
    public void abortMeasurement()
    {
    }
}

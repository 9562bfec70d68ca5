package ch.schiller.ecg.device;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

// Device stand-in shared by the missing library's USB ECG amplifiers (MS12Device, StreamerDataDevice), written from their
// callers: the amplifier protocols are not available here, so such a device cannot be started; no factory ever finds one.
public abstract class UnreachableEcgDevice implements IEcgDevice
{
    private final DeviceIdentification deviceId;
    private final String name;
    private final EAmplifierType amplifierType;
    private final DataDeviceProfile.DataSourceMetaData waveSource;
    private final DataDeviceProfile profile;
    private final IChannelBuffer waveChannel;
    private ELeadConfiguration leadConfiguration = ELeadConfiguration.Standard12;
    private boolean paceMakerProtection;
    private Consumer<Boolean> paceMakerListener;

    protected UnreachableEcgDevice(final DeviceIdentification deviceId, final String name, final SamplingFrequency frequency,
            final EAmplifierType amplifierType)
    {
        this.deviceId = deviceId;
        this.name = name;
        this.amplifierType = amplifierType;
        this.waveSource = new DataDeviceProfile.DataSourceMetaData("ecg", EDataType.WAVEDATA, frequency);
        this.profile = new DataDeviceProfile("ecg", waveSource);
        this.waveChannel = IChannelBuffer.create(waveSource);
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
        return source == waveSource ? waveChannel : null;
    }

    @Override
    public void start() throws IOException
    {
        throw new IOException(name + " amplifier " + deviceId.getUniqueId() + " is not reachable");
    }

    @Override
    public void stop()
    {
    }

    @Override
    public boolean isRunning()
    {
        return false;
    }

    @Override
    public boolean isConnected()
    {
        return false;
    }

    @Override
    public void disconnect()
    {
    }

    @Override
    public EAmplifierType getAmplifierType()
    {
        return amplifierType;
    }

    @Override
    public List<ELeadConfiguration> getSupportedLeadConfigurations()
    {
        return Collections.singletonList(ELeadConfiguration.Standard12);
    }

    @Override
    public ELeadConfiguration getLeadConfiguration()
    {
        return leadConfiguration;
    }

    @Override
    public void setLeadConfiguration(final ELeadConfiguration configuration)
    {
        this.leadConfiguration = configuration;
    }

    @Override
    public void setEventCallback(final IMessageCallback callback)
    {
        // an unreachable device sends no messages
    }

    @Override
    public boolean supportPaceMakerProtectionStateChange()
    {
        return true;
    }

    @Override
    public synchronized void setPaceMakerProtectionState(final boolean active)
    {
        paceMakerProtection = active;
        if (paceMakerListener != null)
        {
            paceMakerListener.accept(active);
        }
    }

    @Override
    public synchronized boolean getPaceMakerProtectionState()
    {
        return paceMakerProtection;
    }

    @Override
    public synchronized void setOnPaceMakerProtectionStateChange(final Consumer<Boolean> listener)
    {
        this.paceMakerListener = listener;
    }

    @Override
    public void wakeUp()
    {
    }

    @Override
    public boolean equals(final Object o)
    {
        return o != null && o.getClass() == getClass() && deviceId.equals(((UnreachableEcgDevice) o).deviceId);
    }

    @Override
    public int hashCode()
    {
        return deviceId.hashCode();
    }
}

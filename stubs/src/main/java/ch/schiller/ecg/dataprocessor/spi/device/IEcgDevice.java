package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.ELeadConfiguration;

import java.util.List;
import java.util.function.Consumer;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice, written
// from its callers: an ECG amplifier.
public interface IEcgDevice extends IDataDevice
{
    EAmplifierType getAmplifierType();

    /** The lead configurations the amplifier can record. */
    List<ELeadConfiguration> getSupportedLeadConfigurations();

    ELeadConfiguration getLeadConfiguration();

    /** Selects the leads that the following blocks hold. */
    void setLeadConfiguration(ELeadConfiguration leadConfiguration);

    /** Receives the device's own messages; null removes the callback. */
    void setEventCallback(IMessageCallback callback);

    boolean supportPaceMakerProtectionStateChange();

    /** Switches the pacemaker pulse detection and protection on or off. */
    void setPaceMakerProtectionState(boolean active);

    boolean getPaceMakerProtectionState();

    /** Told the new state when the device switches pacemaker protection; null removes it. */
    void setOnPaceMakerProtectionStateChange(Consumer<Boolean> listener);

    /** Wakes the amplifier from power save before a recording. */
    void wakeUp();
}

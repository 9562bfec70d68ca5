/*
 * Keeps a shared observable list of ECG devices in step with the Streamer devices connected over
 * HID. startup stores the list, adds every device the factory already reports as connected, and
 * only then subscribes to HID events. Attach events add the factory's instance for a recognised
 * serial number, while detach and failure events remove the first entry whose unique id matches
 * the serial number and whose type is "Streamer". Event-driven changes to the list are posted to
 * the JavaFX application thread.
 */
package ch.schiller.semaft.base.devices;

import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.device.streamer.StreamerDataDevice;
import ch.schiller.ecg.device.streamer.StreamerDeviceFactory;

import java.util.ArrayList;
import java.util.Objects;

import javafx.application.Platform;
import javafx.collections.ObservableList;

import javax.annotation.Nonnull;

import org.hid4java.HidManager;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamerDeviceDiscoverer implements IEcgDeviceDiscoverer, HidServicesListener {

    private static final Logger LOG = LoggerFactory.getLogger(StreamerDeviceDiscoverer.class);

    /**
     * Assigned only in startup, before the HID listener is registered, so the callbacks never see
     * it unset.
     */
    @SuppressWarnings("FieldMayBeFinal")
    private ObservableList<IEcgDevice> devices;

    @Override
    public void startup(@Nonnull ObservableList<IEcgDevice> devices) {
        this.devices = devices;

        // Devices present at startup are added directly on the calling thread, unlike later attach
        // events.
        for (DeviceIdentification deviceIdent : StreamerDeviceFactory.getInstance().lookupConnectedDevices()) {
            devices.add(StreamerDeviceFactory.getInstance().getDeviceInstance(deviceIdent));
        }

        HidManager.getHidServices().addHidServicesListener(this);
    }

    @Override
    public void shutdown() {
        HidManager.getHidServices()
                .removeUsbServicesListener(this);
    }

    @Override
    public void hidDeviceAttached(HidServicesEvent event) {
        final DeviceIdentification deviceIdent = StreamerDeviceFactory.getInstance().getDeviceIdentification(event.getHidDevice().getSerialNumber());
        // The factory returns no identification for serial numbers it does not recognise, and the
        // event is then ignored.
        if (deviceIdent == null) {
            return;
        }

        Platform.runLater(() -> {
            StreamerDataDevice deviceInstance = StreamerDeviceFactory.getInstance().getDeviceInstance(deviceIdent);
            // The contains check stops the same device being listed twice, for example when it was
            // already added in startup or the attach event repeats.
            if (!devices.contains(deviceInstance)) {
                devices.add(deviceInstance);
            }
        });
    }

    @Override
    public void hidDeviceDetached(HidServicesEvent event) {
        // Iterates over a snapshot copy and removes at most the first matching device; the removal
        // itself is deferred to the JavaFX thread.
        for (IEcgDevice device : new ArrayList<>(devices)) {
            if (Objects.equals(event.getHidDevice().getSerialNumber(), device.getDeviceId().getUniqueId()) &&
                    Objects.equals(device.getDeviceId().getDeviceType(), "Streamer")) {
                Platform.runLater(() -> devices.remove(device));
                break;
            }
        }
    }

    @Override
    public void hidFailure(HidServicesEvent event) {
        LOG.error("HID-Failure for vendorId[{}], productId[{}], product[{}]", event.getHidDevice().getVendorId(),
                event.getHidDevice().getProductId(), event.getHidDevice().getProduct());

        // A failure is treated like a detach, so a failing Streamer disappears from the list.
        hidDeviceDetached(event);
    }

    @Override
    public DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile profile) {
        return StreamerDataPipeDefinition.createDataPipeFactory(profile);
    }

    @Override
    public boolean supportsType(String deviceType) {
        // The type string must match the one compared in hidDeviceDetached.
        return Objects.equals(deviceType, "Streamer");
    }
}

/*
 * Supplies three simulated ECG devices, all added to the shared list at startup. Nothing runs
 * afterwards, so shutdown has nothing to stop.
 */
package ch.schiller.semaft.base.devices;

import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import java.util.Objects;

import javafx.collections.ObservableList;

import javax.annotation.Nonnull;

public class SimulationDeviceDiscoverer implements IEcgDeviceDiscoverer {

    /**
     * Fixed unique ids for the second and third device; the first device is created without one.
     */
    public static final String DEVICE_ID_2 = "eac7ee8f-9b94-45ea-a36a-2f3d6b276627";
    public static final String DEVICE_ID_3 = "ca480cda-336b-47e9-995b-3ac7c3872a93";

    @Override
    public void startup(@Nonnull ObservableList<IEcgDevice> devices) {
        // Each call adds new instances, so a second startup on the same list adds three more.
        devices.add(new SimuDeviceFactory().createSimuDevice("SEMA-SimuDevice1"));
        devices.add(new SimuDeviceFactory().createSimuDevice("SEMA-SimuDevice2", DEVICE_ID_2));
        devices.add(new SimuDeviceFactory().createSimuDevice("SEMA-SimuDevice3", DEVICE_ID_3));
    }

    @Override
    public void shutdown() {
    }

    @Override
    public boolean supportsType(String identifier) {
        // Only the exact type string "SimuDevice" matches, and null gives false.
        return Objects.equals(identifier, "SimuDevice");
    }

    @Override
    public DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile dataType) {
        return SimuDataPipeDefinition.createDataPipeFactory(dataType);
    }
}

/*
 * Starts a DeviceManager with simulation on and waits until it lists three devices. It then
 * registers the manager in ServiceLookup for SelectEcgDeviceAction and answers the device dialog
 * by pressing its first button. The overridden selectDevice captures whatever the action hands on.
 * The manager is removed from ServiceLookup after the dialog, so later tests do not find it.
 */
package ch.schiller.semaft.recording.acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** Choosing the ECG device in a recorder: the simulated devices are offered. */
class SelectEcgDeviceActionTest {

    @Test
    void simulatedDevicesAreOfferedAndTheChosenOneIsHandedOn() throws Exception {
        RecordingTestEnv.start(EOption.RestingRecorder);
        DeviceManager deviceManager = new DeviceManager();
        deviceManager.simulationDeviceProperty().set(true);
        deviceManager.startup(() -> { });
        // the simulated devices are found first, whatever the USB and Bluetooth discoverers find afterwards
        long end = System.currentTimeMillis() + 20000;
        // Polls every 50 ms for at most 20 s until three devices are listed.
        while (deviceManager.getDevices().size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ServiceLookup.add(deviceManager);
        List<IEcgDevice> chosen = new CopyOnWriteArrayList<>();

        RecordingTestEnv.onFx(() -> {
            // The answer is registered before handle, because handle opens the dialog; the first
            // matching button must correspond to the first device in the list, as the assertion
            // below checks.
            RecordingTestEnv.answerNextDialog(".vbox .button");
            new SelectEcgDeviceAction() {
                protected void selectDevice(IEcgDevice device) {
                    chosen.add(device);
                }
            }.handle(null);
            return null;
        });

        ServiceLookup.remove(deviceManager);
        assertEquals(3, deviceManager.getDevices().size());
        assertEquals(List.of(deviceManager.getDevices().get(0)), chosen);
        // Device type SimuDevice confirms that a simulated device was the one chosen.
        assertEquals("SimuDevice", chosen.get(0).getDeviceId().getDeviceType());
    }
}

/*
 * Starts the DeviceManager with simulated devices and checks that samples reach DataDevices
 * listeners and the spirometer's own listener. Startup reports through a callback counted down on
 * a latch. The exercise is then started on the FX thread. A storage listener sums the values per
 * data name until both "wave" and "noop-data" have arrived. The finally block removes the listener
 * and shuts the manager down even when an assertion fails.
 */
package ch.schiller.semaft.base.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.semaft.base.BaseTestAccess;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ecg.device.spiroscout.SpiroDataDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The simulated devices deliver their samples through the data pipes the device manager builds. */
class DeviceManagerTest {

    @Test
    void simulatedEcgBikeBloodPressureAndSpirometerDeliverSamples() throws Exception {
        BaseTestAccess.startFx();
        BaseTestAccess.station("CS-104");
        // No options are granted, so the simulated devices must work without licence options.
        BaseTestAccess.grant();
        DeviceManager manager = new DeviceManager();
        manager.simulationDeviceProperty().set(true);
        manager.bikeNIBPDeviceProperty().set(ENibpDevice.BP200plus);
        CountDownLatch started = new CountDownLatch(1);
        manager.startup(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
        // Simulation together with the BP200plus bike blood pressure device must give exactly
        // three devices.
        assertEquals(3, manager.getDevices().size());
        assertNotNull(manager.ecgDeviceIdProperty().get());

        Map<String, AtomicInteger> samples = new ConcurrentHashMap<>();
        CountDownLatch delivered = new CountDownLatch(1);
        DataDevices.IDataListener listener = (source, name, data) -> {
            // Adds samples times signals for each name; a block of 10 samples with 12 signals adds
            // 120 under its name.
            samples.computeIfAbsent(name, n -> new AtomicInteger()).addAndGet(data.getSampleCount() * data.getSignalCount());
            // The latch opens once both names have been seen; any further calls only count it down
            // again.
            if (samples.containsKey("wave") && samples.containsKey("noop-data")) {
                delivered.countDown();
            }
        };
        DataDevices.getInstance().addStorageListener(listener);
        try {
            IEcgDevice ecg = manager.getDeviceForUniqueId(SimulationDeviceDiscoverer.DEVICE_ID_2);
            // The bike and its blood pressure device are created and the exercise is started on
            // the FX thread; the bike returned is not used further.
            BaseTestAccess.onFx(() -> {
                var bike = manager.createBikeDevice();
                manager.startExercise(ecg, bike, manager.createBikeNIBPDevice(bike), null);
                return bike;
            });
            assertTrue(delivered.await(30, TimeUnit.SECONDS), samples.toString());
            assertTrue(samples.get("wave").get() > 0 && samples.get("noop-data").get() > 0, samples.toString());

            AtomicInteger spiroSamples = new AtomicInteger();
            SpiroDataDevice.getInstance().addDataListener(data -> spiroSamples.addAndGet(data.getSampleCount()));
            SpiroDataDevice.StartSpiroDeviceTask spiro = new SpiroDataDevice.StartSpiroDeviceTask(manager.spiroDeviceProperty().get(), false);
            // run executes the task on this thread, and get then waits at most 10 seconds for its
            // result.
            spiro.run();
            spiro.get(10, TimeUnit.SECONDS);
            // Samples can arrive after the task ends, so this polls up to 100 times 100 ms, about
            // 10 seconds, before the assertion.
            for (int wait = 0; wait < 100 && spiroSamples.get() == 0; wait++) {
                Thread.sleep(100);
            }
            assertTrue(spiroSamples.get() > 0);
        } finally {
            DataDevices.getInstance().removeStorageListener(listener);
            manager.shutdown();
        }
    }
}

/*
 * Runs two maintenance screens against a simulated ECG device. The first starts a DeviceManager in
 * simulation and waits for its startup callback and for the device to appear in DataDevices. It
 * then starts the CTS auto test against localhost and expects exactly one error dialog. The second
 * checks that the norm test page draws its 12 leads in light colours. Both use
 * SettingsActivityTest.setUp for the shared settings, general provider and shutdown service.
 */
package ch.schiller.semaft.settings.settings;

import static ch.schiller.semaft.settings.SettingsTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.recording.ui.acquire.OnlineEcgView;

import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.services.datamanager.DataDevices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class MaintenanceViewTest {

    @Test
    void ctsAutoTestRunsOnTheSimulatedDeviceAndReportsTheMissingSignalGenerator() throws Exception {
        SettingsActivityTest.setUp();
        CountDownLatch started = new CountDownLatch(1);
        fx(() -> {
            DeviceManager deviceManager = new DeviceManager();
            // The bidirectional binding ties the manager's device id to the ECG device id setting.
            deviceManager.ecgDeviceIdProperty().bindBidirectional(EcgSettings.ECG_DEVICE_ID);
            deviceManager.simulationDeviceProperty().set(true);
            ServiceLookup.add(deviceManager);
            // startup calls the callback when done, which releases the latch the test thread waits
            // on below.
            deviceManager.startup(started::countDown);
        });
        assertTrue(started.await(30, TimeUnit.SECONDS));

        SettingsActivity activity = fx(SettingsActivityTest::startActivity);
        Node view = fx(() -> SettingsFileTest.show(activity, MaintenanceView.class));
        // Polls up to 100 times at 50 ms, about 5 seconds, until a simulated ECG device is
        // available.
        for (int i = 0; i < 100 && DataDevices.getInstance().getEcgDevice() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(DataDevices.getInstance().getEcgDevice(), "simulated ECG device recording");

        List<String> errors = new ArrayList<>();
        fx(() -> {
            // The CTS page is found among the maintenance view's descendants; its first text field
            // takes the host, and the button whose text ends in the start key starts the test.
            CTSTestPage page = (CTSTestPage) view.lookup(".maintenance-view").lookupAll("*").stream()
                    .filter(CTSTestPage.class::isInstance).findFirst().orElseThrow();
            ((TextField) page.lookupAll(".text-field").iterator().next()).setText("localhost");
            page.lookupAll(".button").stream().map(Button.class::cast)
                    .filter(b -> b.getText().endsWith("StartTest.Text")).findFirst().orElseThrow().fire();
        });
        // Polls up to 200 times at 50 ms, about 10 seconds, each pass on the FX thread, and stops
        // after the first pass that finds a dialog; every dialog pane found records its id and its
        // window is closed.
        for (int i = 0; i < 200 && errors.isEmpty(); i++) {
            Thread.sleep(50);
            fx(() -> {
                // The window list is copied because closing a stage changes it while it is being
                // walked.
                for (Window window : new ArrayList<>(Window.getWindows())) {
                    Node pane = window.getScene().getRoot().lookup(".dialog-pane");
                    if (pane != null) {
                        errors.add(pane.getId());
                        ((Stage) window).close();
                    }
                }
            });
        }
        // The activity is paused and stopped before the assert, so it is closed whatever the
        // assert finds.
        fx(() -> {
            activity.performPause();
            activity.performStop();
        });
        assertEquals(List.of("AutoTestErrorDialog"), errors);
    }

    @Test
    void normTestPageDrawsItsLiveLeadsLightOnItsBlackPaper() throws Exception {
        SettingsActivityTest.setUp();
        // The first child of a new CSETestPage is its online ECG view, and the lead colour of each
        // of its curve layers is read.
        List<Color> leadColors = fx(() -> ((OnlineEcgView) new CSETestPage().getChildren().get(0)).getCurveGridLayout()
                .getEcgCurveLayers().stream().map(layer -> ((AbstractEcgCurveLayer) layer).leadColorProperty().get()).toList());
        assertEquals(12, leadColors.size());
        // A brightness above 0.5, on the HSB scale of 0 to 1, counts as light.
        assertTrue(leadColors.stream().allMatch(color -> color.getBrightness() > 0.5), "light leads on the black paper: " + leadColors);
    }
}

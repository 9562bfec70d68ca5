/*
 * Header widget that shows whether the configured ECG device is among the devices DeviceManager
 * currently knows. The three-state connectionState decides the icon: TRUE shows the connected
 * icon, FALSE the crossed-out one, and null neither. Checks start on a new thread when a setting
 * changes, on the notifying thread when the device list changes, and on a fixed-delay schedule.
 * Overlapping checks are skipped through a non-blocking lock. Results are posted to the JavaFX
 * application thread.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.I18N;
import ch.schiller.commons.fx.PropertyUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.semaft.settings.general.SimulationDeviceSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.header.IHeaderInfo;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;
import ch.schiller.ui.tooltip.SemaTooltip;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EcgDeviceInfo extends VBox implements IHeaderInfo {

    private static final Logger LOG = LoggerFactory.getLogger(EcgDeviceInfo.class);
    /**
     * Used only through tryLock, so a second checker returns at once instead of waiting.
     */
    private final Lock tryLock = new ReentrantLock();
    /**
     * Starts as null, so both icons stay hidden until the first check finishes.
     */
    private final ObjectProperty<Boolean> connectionState = new SimpleObjectProperty(null);
    private final StringProperty tooltipText = new SimpleStringProperty();

    public EcgDeviceInfo(int initDelayInSeconds, int intervalInSeconds) {
        getStyleClass().add("connected-device-info");

        Node connectedIcon = SchillerIconViewFactory.createGlyph(ESchillerIcon.DEVICE);
        // Binding managed as well as visible means the hidden icon takes up no layout space.
        connectedIcon.visibleProperty().bind(connectionState.isEqualTo(Boolean.TRUE));
        connectedIcon.managedProperty().bind(connectionState.isEqualTo(Boolean.TRUE));

        Node disconnectedIcon = SchillerIconViewFactory.createStackedIcon(ESchillerIcon.DEVICE, ESchillerIcon.TIMES);
        disconnectedIcon.visibleProperty().bind(connectionState.isEqualTo(Boolean.FALSE));
        disconnectedIcon.managedProperty().bind(connectionState.isEqualTo(Boolean.FALSE));

        VBox deviceInfo = new VBox();
        deviceInfo.getStyleClass().add("device-info");
        deviceInfo.getChildren().addAll(connectedIcon, disconnectedIcon);
        getChildren().add(deviceInfo);

        Label tooltipLabel = new Label();
        tooltipLabel.textProperty().bind(PropertyUtils.toFxThreadProperty(this.tooltipText));
        Tooltip tooltip = new SemaTooltip(deviceInfo);
        tooltip.setGraphic(tooltipLabel);

        setAlignment(Pos.CENTER);

        // re-check the connection when the configured or simulated device changes
        EcgSettings.ECG_DEVICE_ID.addListener((InvalidationListener) e -> {
            // The check runs on a new thread rather than on the thread that fired the setting
            // change.
            new Thread(EcgDeviceInfo.this::checkConnectionState).start();
        });
        SimulationDeviceSettings.SIMULATION_DEVICE.addListener((InvalidationListener) e -> {
            new Thread(EcgDeviceInfo.this::checkConnectionState).start();
        });
        // refresh the icon when a device is added/removed
        ServiceLookup.lookup(DeviceManager.class).getDevices().addListener((InvalidationListener) observable -> {
            // Unlike the settings listeners, this runs the check on the thread that changed the
            // device list.
            checkConnectionState();
        });

        // periodic re-check with a fixed delay
        TaskScheduler.getInstance().scheduleWithFixedDelay(this::checkConnectionState, initDelayInSeconds, intervalInSeconds, TimeUnit.SECONDS);
    }

    /**
     * Checks the connection state of the configured ECG device and updates the
     * display info. Calls made while another check is running are skipped.
     */
    private void checkConnectionState() {
        // A trigger that arrives during a running check is dropped; the next trigger or scheduled
        // run picks up the change.
        boolean lockSuccess = this.tryLock.tryLock();
        if (!lockSuccess) {
            return;
        }
        try {
            // With no device configured, the state becomes null, which hides both icons and clears
            // the tooltip.
            if (EcgSettings.ECG_DEVICE_ID.get() == null) {
                updateConnectionAndTooltip(null, null);
                return;
            }

            IEcgDevice masterDevice = null;

            List<IEcgDevice> devices = ServiceLookup.lookup(DeviceManager.class).getDevices();
            for (IEcgDevice device : devices) {
                // Devices are matched by unique id, and the first match wins.
                if (Objects.equals(device.getDeviceId().getUniqueId(), EcgSettings.ECG_DEVICE_ID.get().getUniqueId())) {
                    masterDevice = device;
                    break;
                }
            }

            if (masterDevice != null) {
                updateConnectionAndTooltip(Boolean.TRUE, I18N.translate(EcgDeviceInfo.class, "ConnectedDeviceInfo.Device.Connected", masterDevice.getDeviceId().getDisplayName()));
            } else {
                updateConnectionAndTooltip(Boolean.FALSE, I18N.translate(EcgDeviceInfo.class, "ConnectedDeviceInfo.Device.Disconnected"));
            }

        } catch (Exception ex) {
            // After an error the display keeps its last state.
            LOG.error("Error while checking device connection for status info", ex);
        } finally {
            // The unlock in finally also covers the early return when no device is configured.
            this.tryLock.unlock();
        }
    }

    private void updateConnectionAndTooltip(Boolean state, String text) {
        // Both values are set in one runnable so the icon and the tooltip always change together.
        Platform.runLater(() -> {
            this.connectionState.set(state);
            this.tooltipText.set(text);
        });
    }
}

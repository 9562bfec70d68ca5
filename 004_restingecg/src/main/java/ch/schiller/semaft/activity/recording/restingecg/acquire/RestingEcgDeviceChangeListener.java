/*
 * Reacts to ECG devices being connected or disconnected. When exactly one device is added and no
 * recording runs, it either asks whether to switch from the current device or adopts the new one
 * automatically, waiting for any pending background stop first. Adopting stores the device id in
 * the settings, resets the lead configuration to a default and starts the device through
 * DeviceManager. When the active device is removed, it stops a running rhythm recording. Otherwise
 * it queues a background stop of all devices, cancels the resting service, clears the lead
 * configuration and informs the user if a resting recording was cancelled. ongoingStopTask links
 * the two paths: it is set while a stop is pending and checked before a new device is used.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.recording.recg.RecgRecordingService;
import ch.schiller.recording.rhythmecg.RhythmEcgDataController;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;

import java.util.Objects;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.ButtonBar;

/**
 * Listener that reacts on connect/disconnect of recording devices.
 */

public class RestingEcgDeviceChangeListener implements ListChangeListener<IEcgDevice> {
    /**
     * Queried for isRunning, so devices are not switched during a rhythm recording; a removal
     * stops it instead.
     */
    private final RhythmEcgDataController rhythmRecordingController;
    /**
     * Besides its running state, this service supplies the interpretation algorithm that picks the
     * default lead configuration.
     */
    private final RecgRecordingService recgRecordingService;
    /**
     * Non-null from the moment handleRemovedDevice submits a stop task until that task succeeds,
     * fails or is cancelled; handleAddedDevice defers a new device while it is set.
     */
    private DataDevices.StopDevicesTask ongoingStopTask;

    public RestingEcgDeviceChangeListener(final RecgRecordingService recgRecordingService,
                                          final RhythmEcgDataController rhythmRecordingController) {
        this.recgRecordingService = recgRecordingService;
        this.rhythmRecordingController = rhythmRecordingController;
    }

    @Override
    public void onChanged(final Change<? extends IEcgDevice> change) {
        // Each sub-change handles additions before removals. getAddedSize is passed instead of a
        // constant, so adding two devices at once gives a count of 2, and handleAddedDevice then
        // does nothing for either.
        while (change.next()) {
            for (final IEcgDevice addedDevice : change.getAddedSubList()) {
                handleAddedDevice(addedDevice, change.getAddedSize());
            }

            for (final IEcgDevice removedDevice : change.getRemoved()) {
                handleRemovedDevice(removedDevice);
            }
        }
    }

    /**
     * Only an explicit YES answer switches devices; any other button, or a dialog closed without
     * an answer, keeps the current device.
     */
    private void askUseNewDevice(final IEcgDevice addedDevice) {
        Dialogs.showConfirmation(
            I18N.translate(RestingEcgDeviceChangeListener.class, "RestingEcgDeviceChangeListener.NewDeviceDialog.Title"),
            I18N.translate(RestingEcgDeviceChangeListener.class, "RestingEcgDeviceChangeListener.NewDeviceDialog.Text"),
            "SwitchCurrentEcgDeviceDialog")
            .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
            .ifPresent(response -> useNewDevice(addedDevice));
    }

    private void useNewDevice(final IEcgDevice addedDevice) {
        // Enforces that a device is started only after any pending stop task has finished.
        if (ongoingStopTask != null) {
            throw new IllegalStateException("Ongoing stoptask while new device is already connectiong");
        }
        EcgSettings.ECG_DEVICE_ID.set(new XMLDeviceIdentification(addedDevice.getDeviceId().getDeviceType(),
                                                                  addedDevice.getDeviceId().getUniqueId()));
        // The lead configuration is reset to the default before the device is started.
        DataDevices.getInstance().fxLeadConfigurationProperty().set(getDefaultLeadConfig());
        final DeviceManager deviceManager = ServiceLookup.lookup(DeviceManager.class);
        deviceManager.startRecg(addedDevice);
    }

    private void handleAddedDevice(final IEcgDevice addedDevice, final int addedDeviceCount) {
        // While either recording runs, added devices are ignored and not remembered for later.
        if (recgRecordingService.isRunning() || rhythmRecordingController.isRunning()) {
            // Nothing to do here while a recording is running.
        } else {
            final IEcgDevice currentDevice = DataDevices.getInstance().getEcgDevice();
            // Three outcomes. If one device is added, it differs by unique id from the active one
            // and no stop is pending, the user is asked. If one device is added and there is no
            // active device or a stop is pending, it is adopted. Anything else, such as a batch
            // add or the same device reconnecting, does nothing.
            if (addedDeviceCount == 1 && currentDevice != null && ongoingStopTask == null
                && !Objects.equals(addedDevice.getDeviceId().getUniqueId(), currentDevice.getDeviceId().getUniqueId())) {
                // Another device is already active.
                // Ask what device should be used!
                askUseNewDevice(addedDevice);
            } else if (addedDeviceCount == 1 && (currentDevice == null || ongoingStopTask != null)) {
                // Use the new device as active device automatically, after a pending stop task has finished.
                EcgSettings.ECG_DEVICE_ID.set(new XMLDeviceIdentification(addedDevice.getDeviceId().getDeviceType(),
                                                                          addedDevice.getDeviceId().getUniqueId()));

                if (ongoingStopTask != null) {
                    // This replaces the clearing handler set in handleRemovedDevice, so it must
                    // clear the field itself before calling useNewDevice, which throws while the
                    // field is set.
                    ongoingStopTask.setOnSucceeded(event -> {
                        ongoingStopTask = null;
                        useNewDevice(addedDevice);
                    });
                } else {
                    useNewDevice(addedDevice);
                }
            }
        }
    }

    private void handleRemovedDevice(final IEcgDevice removedDevice) {
        final IEcgDevice currentDevice = DataDevices.getInstance().getEcgDevice();
        // Only removal of the active device matters; removing any other device does nothing.
        if (currentDevice != null
            && Objects.equals(removedDevice.getDeviceId().getUniqueId(), currentDevice.getDeviceId().getUniqueId())) {
            if (rhythmRecordingController.isRunning()) {
                // A rhythm recording is stopped directly without creating a stop task. The dialog
                // is posted with runLater so it runs on the FX thread.
                rhythmRecordingController.stopRecording();
                Platform.runLater(() -> {
                    Dialogs.showInfo(
                        I18N.translate(RestingEcgDeviceChangeListener.class, "RestingEcgDeviceChangeListener.ConnectionLost.Title"),
                        I18N.translate(RestingEcgDeviceChangeListener.class, "RestingEcgDeviceChangeListener.ConnectionLost.Stopped",
                                        currentDevice.getDeviceId().getDeviceType()),
                        "USBConnectionLostDialog");
                });
            } else {
                // Read before cancel() below, so the message reflects whether a resting recording
                // was running at the moment of removal.
                final boolean recgRunning = recgRecordingService.isRunning();

                // Stop all devices in background; the task runs sequentially.
                ongoingStopTask = new DataDevices.StopDevicesTask();
                // All three outcomes clear the field, so a later added device can be used directly
                // again.
                ongoingStopTask.setOnFailed(event -> ongoingStopTask = null);
                ongoingStopTask.setOnCancelled(event -> ongoingStopTask = null);
                ongoingStopTask.setOnSucceeded(event -> ongoingStopTask = null);
                TaskScheduler.getInstance().submitSequentialTask(ongoingStopTask);

                recgRecordingService.cancel();
                // The lead configuration property is set to UNDEFINED on the FX thread.
                Platform.runLater(() -> DataDevices.getInstance().fxLeadConfigurationProperty().set(ELeadConfiguration.UNDEFINED));
                if (recgRunning) {
                    Platform.runLater(() -> {
                        Dialogs.showInfo(
                            I18N.translate(RestingEcgDeviceChangeListener.class, "RestingEcgDeviceChangeListener.ConnectionLost.Title"),
                            I18N.translate(RestingEcgDeviceChangeListener.class, "RestingEcgDeviceChangeListener.ConnectionLost.Cancelled",
                                currentDevice.getDeviceId().getDeviceType()),
                            "USBConnectionLostDialog");
                    });
                }
            }
        }
    }

    private ELeadConfiguration getDefaultLeadConfig() {
        // Both athlete algorithms force Standard12; any other algorithm falls back to the
        // configured default resting lead configuration.
        if (recgRecordingService.getRecgModel().interpretationAlgorithmProperty().get() == EInterpretationAlgorithm.Athlete
            || recgRecordingService.getRecgModel().interpretationAlgorithmProperty().get() == EInterpretationAlgorithm.Athlete2017) {
            return ELeadConfiguration.Standard12;
        } else {
            return EcgGeneralSettings.DEFAULT_RESTING_LEAD_CONFIG.get();
        }
    }
}

/*
 * Reacts to ECG devices appearing in and disappearing from an observed device list during an
 * exercise session. An added device is ignored while the controller is running. If a different
 * device is current, the new one is offered as a replacement after confirmation; if no device is
 * current, or the previous one is still being stopped, it is connected automatically. Connecting
 * stores the device in the ECG settings and starts the exercise with a bike or treadmill device
 * chain. Removing the current device outside the work and recovery steps stops its devices and
 * cancels the recording; within those steps it stops the recording.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.dataprocessor.spi.device.IBikeDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.INibpDevice;
import ch.schiller.ecg.dataprocessor.spi.device.ITreadmillDevice;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;

import java.util.Objects;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public class ExerciseEcgDeviceChangeListener implements ListChangeListener<IEcgDevice> {

  private final ExerciseEcgDataController exerciseEcgDataController;
  /**
   * This is the background task that stops devices after the current ECG device was removed. It is
   * non-null from submission until the task succeeds, fails or is cancelled, and while it is set
   * an added device waits for it instead of connecting at once.
   */
  private DataDevices.StopDevicesTask ongoingStopTask;

  public ExerciseEcgDeviceChangeListener(final ExerciseEcgDataController exerciseEcgDataController) {
    this.exerciseEcgDataController = exerciseEcgDataController;
  }

  @Override
  public void onChanged(final Change<? extends IEcgDevice> change) {
    // A sub-change may both add and remove entries; within each sub-change, added devices are
    // handled before removed ones.
    while (change.next()) {
      for (final IEcgDevice addedDevice : change.getAddedSubList()) {
        // addedSize counts the whole sub-change. When one change adds two devices, neither is
        // handled, because both branches in handleAddedDevice require exactly one.
        handleAddedDevice(addedDevice, change.getAddedSize());
      }
      for (final IEcgDevice removedDevice : change.getRemoved()) {
        handleRemovedDevice(removedDevice);
      }
    }
  }

  private void askUseNewDevice(final IEcgDevice addedDevice) {
    // Only an explicit YES switches devices; closing the dialog or choosing another button keeps
    // the current device.
    Dialogs
        .showConfirmation(
            I18N.translate(ExerciseEcgDeviceChangeListener.class, "ExerciseEcgDeviceChangeListener.NewDeviceDialog.Title"),
            I18N.translate(ExerciseEcgDeviceChangeListener.class, "ExerciseEcgDeviceChangeListener.NewDeviceDialog.Text"),
            "SwitchCurrentEcgDeviceDialog")
        .filter((final ButtonType t) -> t.getButtonData() == ButtonBar.ButtonData.YES).ifPresent((final ButtonType bt) -> useNewDevice(addedDevice));
  }

  private void useNewDevice(final IEcgDevice addedDevice) {
    // Connecting while a stop task is pending is refused with an exception, so callers clear
    // ongoingStopTask first.
    if (ongoingStopTask != null) {
      throw new IllegalStateException("Ongoing stoptask while new device is already connectiong");
    }

    EcgSettings.ECG_DEVICE_ID.set(new XMLDeviceIdentification(addedDevice.getDeviceId().getDeviceType(), addedDevice.getDeviceId().getUniqueId()));
    DataDevices.getInstance().fxLeadConfigurationProperty().set(ELeadConfiguration.Standard12);

    // The load device is built first, then the NIBP device from it and the SpO2 device from that
    // NIBP device, and all four go to startExercise together. Exercise types other than Bicycle
    // and Treadmill throw.
    switch (exerciseEcgDataController.getDataModel().exerciseTypeProperty().get()) {
    case Bicycle:
      final IBikeDevice bikeDevice = ServiceLookup.lookup(DeviceManager.class).createBikeDevice();
      final INibpDevice bikeNibpDevice = ServiceLookup.lookup(DeviceManager.class).createBikeNIBPDevice(bikeDevice);
      ServiceLookup.lookup(DeviceManager.class).startExercise(addedDevice, bikeDevice, bikeNibpDevice, ServiceLookup.lookup(DeviceManager.class).createBikeSpO2Device(bikeNibpDevice));
      break;
    case Treadmill:
      final ITreadmillDevice treadmillDevice = ServiceLookup.lookup(DeviceManager.class).createTreadmillDevice();
      final INibpDevice treadmillNibpDevice = ServiceLookup.lookup(DeviceManager.class).createTreadmillNIBPDevice(treadmillDevice);
      ServiceLookup.lookup(DeviceManager.class).startExercise(addedDevice, treadmillDevice, treadmillNibpDevice, ServiceLookup.lookup(DeviceManager.class).createTreadmillSpO2Device(treadmillNibpDevice));
      break;
    default:
      throw new IllegalStateException("Only bike and treadmill are supported");
    }
  }

  private void handleAddedDevice(final IEcgDevice addedDevice, final int addedSize) {
    final IEcgDevice currentDevice = DataDevices.getInstance().getEcgDevice();

    // No device switch while recording
    if (exerciseEcgDataController.runningProperty().get()) {
      return;
    } else if (addedSize == 1 && (currentDevice != null) && ongoingStopTask == null && !Objects.equals(addedDevice.getDeviceId().getUniqueId(), currentDevice.getDeviceId().getUniqueId())) {
      askUseNewDevice(addedDevice);
    }
    // Device did not exist, auto establish
    else if (addedSize == 1 && (currentDevice == null || ongoingStopTask != null)) {
      EcgSettings.ECG_DEVICE_ID.set(new XMLDeviceIdentification(addedDevice.getDeviceId().getDeviceType(), addedDevice.getDeviceId().getUniqueId()));

      if (ongoingStopTask != null) {
        // This replaces the success handler installed in handleRemovedDevice, so it clears
        // ongoingStopTask itself. It must do so before calling useNewDevice, which throws while
        // the field is set. If the stop task fails or is cancelled instead, the remaining handlers
        // clear the field, but this device is not connected.
        ongoingStopTask.setOnSucceeded((final WorkerStateEvent event) -> {
          ongoingStopTask = null;
          useNewDevice(addedDevice);
        });
      } else {
        useNewDevice(addedDevice);
      }
    }
  }

  private void handleRemovedDevice(final IEcgDevice removedDevice) {
    final IEcgDevice currentDevice = DataDevices.getInstance().getEcgDevice();

    // Only removal of the device currently in use matters; any other removed device is ignored.
    if ((currentDevice != null) && Objects
        .equals(removedDevice.getDeviceId().getUniqueId(), currentDevice.getDeviceId().getUniqueId())) {
      // Device removed during a non recording phase
      if (exerciseEcgDataController.getDataModel().currentStepTypeProperty().get() != EExerciseStepType.Work
              && exerciseEcgDataController.getDataModel().currentStepTypeProperty().get() != EExerciseStepType.Recover) {
        // This is read before cancelRecording, so the dialog decision reflects whether the
        // controller was running when the device disappeared.
        final boolean running = exerciseEcgDataController.runningProperty().get();

        ongoingStopTask = new DataDevices.StopDevicesTask();
        ongoingStopTask.setOnFailed((final WorkerStateEvent event) -> ongoingStopTask = null);
        ongoingStopTask.setOnCancelled((final WorkerStateEvent event) -> ongoingStopTask = null);
        ongoingStopTask.setOnSucceeded((final WorkerStateEvent event) -> ongoingStopTask = null);
        // The task is stored and its handlers are set before submission, so a device added in the
        // meantime already sees it as pending.
        TaskScheduler.getInstance().submitSequentialTask(ongoingStopTask);

        exerciseEcgDataController.cancelRecording();
        // This reset is queued with runLater, as is the dialog below, so it runs on the JavaFX
        // thread after this listener returns.
        Platform.runLater(() -> DataDevices.getInstance().fxLeadConfigurationProperty().set(ELeadConfiguration.UNDEFINED));

        if (running) {
          Platform.runLater(() -> Dialogs.showInfo(
              I18N.translate(ExerciseEcgDeviceChangeListener.class, "ExerciseEcgDeviceChangeListener.ConnectionLost.Title"),
              I18N.translate(ExerciseEcgDeviceChangeListener.class, "ExerciseEcgDeviceChangeListener.ConnectionLost.Cancelled",
                  currentDevice.getDeviceId().getDeviceType()),
              "USBConnectionLostDialog"));
        }
        // Device removed during a recording phase
      } else {
        // In the work or recovery step the recording is stopped rather than cancelled, and the
        // user is always informed, with the stopped message instead of the cancelled one.
        exerciseEcgDataController.stopRecording();
        Platform.runLater(() -> Dialogs.showInfo(
            I18N.translate(ExerciseEcgDeviceChangeListener.class, "ExerciseEcgDeviceChangeListener.ConnectionLost.Title"),
            I18N.translate(ExerciseEcgDeviceChangeListener.class, "ExerciseEcgDeviceChangeListener.ConnectionLost.Stopped",
                currentDevice.getDeviceId().getDeviceType()),
            "USBConnectionLostDialog"));
      }
    }
  }
}

/*
 * Provides a navigation action that, on each firing, reads the known ECG devices from the device
 * manager and either shows an information dialog when there are none or opens a modal dialog with
 * one button per device. Pressing a device button closes the dialog and passes that device to the
 * subclass hook selectDevice. The button whose unique id matches the configured ECG device becomes
 * the default button.
 */
package ch.schiller.semaft.recording.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.VBox;

public abstract class SelectEcgDeviceAction extends ActivityAction {
  public static final String KEY = "SelectEcgDeviceAction";

  public SelectEcgDeviceAction() {
    super(
        KEY,
        I18N.translate(SelectEcgDeviceAction.class, "SelectEcgDeviceAction.Text"),
        null
    );
    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.DEVICE));

    // The handler looks the devices up again on every firing, so the dialog always reflects the
    // device manager's current list.
    setEventHandler(e -> showSelectDeviceDialog());

    getStyleClass().add("navigation-action");
  }

  private void showSelectDeviceDialog() {
    final DeviceManager deviceManager = ServiceLookup.lookup(DeviceManager.class);
    final List<IEcgDevice> devices = deviceManager.getDevices();
    // With no devices, only the info dialog is shown and selectDevice is never called.
    if (devices.isEmpty()) {
      Dialogs.showInfo(
          I18N.translate(SelectEcgDeviceAction.class, "SelectEcgDeviceAction.NoDeviceFound.Title"),
          I18N.translate(SelectEcgDeviceAction.class, "SelectEcgDeviceAction.NoDeviceFound.Text"),
          "SelectEcgDeviceAction.NoDeviceFound.Dialog"
      );
    } else {
      final SelectDeviceDialog selectDeviceDialog = new SelectDeviceDialog(devices);
      // Blocks until the dialog is closed, either by a device button or by Cancel.
      selectDeviceDialog.showDialogAndWait();
    }
  }

  /**
   * Called only from a device button, after the dialog has been closed; Cancel never reaches it.
   */
  protected abstract void selectDevice(final IEcgDevice device);

  private class SelectDeviceDialog extends FTDialog {
    public SelectDeviceDialog(final List<IEcgDevice> devices) {
      super(
          I18N.translate(SelectDeviceDialog.class, "SelectDeviceDialog.Title"),
          SchillerIconViewFactory.createGlyph(ESchillerIcon.DEVICE),
          "SelectDeviceDialog"
      );
      getDialogPane().getStyleClass().add("select-device-dialog");
      getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL);

      final VBox vbox = new VBox();
      vbox.getStyleClass().add("vbox");
      for (final IEcgDevice device : devices) {
        final Button b = new Button(device.getDeviceId().getDisplayName());
        b.setOnAction(event -> {
          // Closing first means the dialog is already gone while the subclass handles the chosen
          // device.
          close();
          selectDevice(device);
        });
        // Each step of the chain guards the next: with no configured device or no unique id, no
        // button is made default.
        if (EcgSettings.ECG_DEVICE_ID.get() != null
            && EcgSettings.ECG_DEVICE_ID.get().getUniqueId() != null
            && EcgSettings.ECG_DEVICE_ID.get().getUniqueId().equals(device.getDeviceId().getUniqueId())) {
          b.setDefaultButton(true);
        }
        vbox.getChildren().add(b);
      }
      getDialogPane().setContent(vbox);
    }
  }
}

package ch.schiller.semaft.init.ui;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.semaft.base.BootstrapSettingsProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.slf4j.LoggerFactory;

/**
 * The device pane is showed on the first start up. It asks the name of the device.
 *
 */
public class DevicePane extends AbstractInitPane {

  private final LengthLimitedTextField deviceIdTextfield;

  /**
   * Creates the pane and pre fills the device id text field with the stored device id or, if none
   * is stored, the host name of the computer.
   */
  public DevicePane() {
    setId("DevicePane");
    getStyleClass().addAll("init-pane", "device-pane");

    // The length limit comes from the DEVICE_ID setting, so any entered id fits that setting.
    deviceIdTextfield = new LengthLimitedTextField(BootstrapSettingsProvider.DEVICE_ID
        .getMaxLength());
    deviceIdTextfield.setId("DeviceIdTextField");
    deviceIdTextfield.getStyleClass().add(SUB_STYLE_CLASS);
    deviceIdTextfield.setText(readDeviceId());

    final Label title = new Label(I18N.translate(DevicePane.class, "DevicePane.Title"));
    title.getStyleClass().add(TITLE_STYLE_CLASS);

    final Label hint = new Label(I18N.translate(DevicePane.class, "DevicePane.Hint"));
    hint.getStyleClass().add(SUB_STYLE_CLASS);

    final Pane gap1 = new Pane();
    gap1.getStyleClass().add("gap");

    final GridPane grid = new GridPane();
    grid.getStyleClass().add("gridpane");
    // A column span of Integer.MAX_VALUE lets the title and the hint span all remaining columns.
    grid.add(title, 0, 0, Integer.MAX_VALUE, 1);
    grid.add(hint, 0, 1, Integer.MAX_VALUE, 1);
    grid.addRow(2, gap1);
    grid.addRow(3, deviceIdTextfield);
    setCenter(grid);

    // Save stays disabled only while the field is empty; whitespace alone enables it.
    setDisableSaveBinding(deviceIdTextfield.textProperty().isEmpty());
  }

  /**
   * Returns the entered device id.
   *
   *
   * @return The device id
   */
  public String getDeviceId() {
    return deviceIdTextfield.getText();
  }

  private String readDeviceId() {
    // A stored device id takes precedence over the host name.
    if (BootstrapSettingsProvider.DEVICE_ID.isNotEmpty().get()) {
      return BootstrapSettingsProvider.DEVICE_ID.get();
    } else {
      try {
        return InetAddress.getLocalHost().getHostName();
      } catch (UnknownHostException ex) {
        LoggerFactory.getLogger(DevicePane.class).error("Couldn't read computer name", ex);
        // Leaves the field empty, which keeps save disabled until the user types an id.
        return "";
      }
    }
  }
}

/*
 * Builds the settings page for the exercise bicycle from the properties in BicycleDeviceSettings.
 * createSettingsPageNode creates the two COM port boxes, binds when each box is disabled, and lays
 * out the rows in order. onDisplay and onHide resume and pause those boxes, so the page node has
 * to be created before either of them runs.
 */
package ch.schiller.semaft.settings.exerciseecg;

import static ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings.ACTIVE;
import static ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings.COM_PORT;
import static ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings.ENABLE_SPO2_TREND;
import static ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings.MODEL;
import static ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings.NIBP_COM_PORT;
import static ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings.NIBP_DEVICE;

import ch.schiller.commons.I18N;
import ch.schiller.recording.exercise.acquire.EBikeModel;
import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.semaft.settings.ComPortSettingBox;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public final class BicycleDeviceSettingsPage extends AbstractSettingsPage {

  /**
   * Stays null until createSettingsPageNode runs. onDisplay and onHide dereference it without a
   * check.
   */
  private ComPortSettingBox bikeComPortSettingBox;

  private ComPortSettingBox bikeNIBPComPortSettingBox;


  public BicycleDeviceSettingsPage() {
    super(I18N.translate(BicycleDeviceSettingsPage.class, "settings.recording.exerciseecg.bicycle.title"), null);
  }


  @Override
  public int getPosition() {
    // Orders the page after the general page (100) and the events page (300).
    return 400;
  }

  @Override
  public Collection<String> getSearchKeys() {
    return Arrays.asList(MODEL.getDisplayName(), COM_PORT.getDisplayName(), NIBP_DEVICE.getDisplayName(), NIBP_COM_PORT.getDisplayName(), ENABLE_SPO2_TREND.getDisplayName());
  }

  @Override
  public void onDisplay() {
    // The base class is shown first, then the port boxes resume. onHide reverses this order.
    super.onDisplay();
    bikeComPortSettingBox.onResume();
    bikeNIBPComPortSettingBox.onResume();
  }

  @Override
  public void onHide() {
    // The port boxes are paused before the base class hides the page, which mirrors the order in
    // onDisplay.
    bikeComPortSettingBox.onPause();
    bikeNIBPComPortSettingBox.onPause();
    super.onHide();
  }

  @Override
  protected Node createSettingsPageNode() {
    // The builder gets the page's locked property and uses it for every row it builds.
    SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

    bikeComPortSettingBox = new ComPortSettingBox(COM_PORT);
    // The disable condition for the port box is the model being Unsupported, passed to the builder
    // together with the level of COM_PORT.
    bikeComPortSettingBox.disableProperty().bind(builder.getDisableBinding(MODEL.isEqualTo(EBikeModel.Unsupported), COM_PORT.getLevel()));

    bikeNIBPComPortSettingBox = new ComPortSettingBox(NIBP_COM_PORT);
    // The NIBP port can only be edited for BP200plus. For ErgoDevice the row stays visible but
    // disabled.
    bikeNIBPComPortSettingBox.disableProperty().bind(
        builder.getDisableBinding(NIBP_DEVICE.isNotEqualTo(ENibpDevice.BP200plus), NIBP_COM_PORT.getLevel()));

    // The order of calls on the builder sets the order of the rows, and each rowsVisibleIf
    // attaches a visibility condition at its place in the chain. The second condition repeats the
    // ACTIVE check, so the NIBP rows stay tied to ACTIVE as well as to a device other than None.
    return builder
        .addSetting(ACTIVE)
        .rowsVisibleIf(ACTIVE.isEqualTo(Boolean.TRUE))
        .addSetting(MODEL)

        .addLabeledRow(COM_PORT.getDisplayName(), bikeComPortSettingBox, builder.createElevateNode(COM_PORT))

        // the two NIBP settings
        .addSetting(NIBP_DEVICE)
        .addLabeledRow(NIBP_COM_PORT.getDisplayName(), bikeNIBPComPortSettingBox, builder.createElevateNode(NIBP_COM_PORT))
        .rowsVisibleIf(NIBP_DEVICE.isNotEqualTo(ENibpDevice.None).and(ACTIVE.isEqualTo(Boolean.TRUE)))
        .addSetting(ENABLE_SPO2_TREND)

        .build();
  }
}

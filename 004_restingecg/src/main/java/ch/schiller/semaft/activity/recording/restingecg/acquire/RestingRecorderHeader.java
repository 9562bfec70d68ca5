/*
 * Builds the header bar of the resting ECG acquisition screen: heart rate and blood pressure
 * labels, a VEBR count, a countdown of the remaining recording time and a lead configuration
 * selector. The constructor only builds the layout, while the lifecycle methods connect it to live
 * data. onStart and onStop attach and detach a listener on the device's lead configurations.
 * onResume binds the display to the rhythm controller and the resting ECG service and registers
 * the labels as visualisation listeners, and onPause undoes each of these, so the two must stay
 * paired. Acquisition counts as in progress while either the rhythm or the resting ECG recording
 * runs.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadGroup;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.LeadConfigSelector;
import ch.schiller.recording.recg.RecgRecordingService;
import ch.schiller.recording.rhythmecg.RhythmEcgDataController;
import ch.schiller.recording.ui.acquire.AnimatedHeartrateLabel;
import ch.schiller.recording.ui.acquire.BloodPressureLabel;
import ch.schiller.recording.ui.acquire.IRecorderHeader;
import ch.schiller.services.datamanager.DataDevices;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public final class RestingRecorderHeader extends BorderPane implements IRecorderHeader {

  /**
   * Defaults to Normal and reaches the lead selector only while the header is resumed, through the
   * binding made in onResume.
   */
  private final ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithm =
      new SimpleObjectProperty<>(EInterpretationAlgorithm.Normal);

  private final ObservableBooleanValue acquisitionInProgress;
  private final RecgRecordingService recgService;
  private final RhythmEcgDataController rhythmCtrl;
  private final AnimatedHeartrateLabel hrLabel;
  private final BloodPressureLabel bpLabel;
  private final DurationView durationLabel;
  private final HBox vebrHBox;
  private final Label vebrValue;
  private final LeadConfigSelector leadconfigSelector;
  /**
   * Kept as a field so that onPause removes the same instance that onResume added.
   */
  private final ChangeListener<Boolean> closeBPDialogListener = new CloseBPDialogListener();
  /**
   * Held in a field because removeListener in onStop needs the identical instance, and a fresh
   * lambda would not match it.
   */
  private final InvalidationListener leadConfigurationsListener = obs -> updateAvailableLeadConfigs();

  public RestingRecorderHeader(RecgRecordingService recgService, RhythmEcgDataController rhythmCtrl) {
    // True while either recording runs; it drives the countdown's visibility and the selector's
    // acquisition state.
    this.acquisitionInProgress = Bindings.or(rhythmCtrl.runningProperty(), recgService.runningProperty());

    this.recgService = recgService;
    this.rhythmCtrl = rhythmCtrl;

    this.getStyleClass().add("resting-recorder-header");
    this.getStyleClass().add("onlineview-header");

    this.hrLabel = new AnimatedHeartrateLabel();
    this.bpLabel = new BloodPressureLabel();
    this.bpLabel.getStyleClass().add("recorder-button");

    Label vebrTitle = new Label(I18N.translate(RestingRecorderHeader.class, "RestingRecorderHeader.VEBR"));
    vebrTitle.getStyleClass().add("measurement-unit");
    Label vebrUnit = new Label();
    vebrUnit.getStyleClass().add("measurement-unit");
    this.vebrValue = new Label();
    this.vebrValue.getStyleClass().add("measurement-field");
    this.vebrHBox = new HBox(vebrTitle, vebrValue, vebrUnit);
    this.vebrHBox.getStyleClass().add("vebr-hbox");
    // Binding managed to visible means the hidden VEBR box takes no space in the left HBox.
    this.vebrHBox.managedProperty().bind(vebrHBox.visibleProperty());

    this.leadconfigSelector = new LeadConfigSelector();
    this.leadconfigSelector.getStyleClass().add("recorder-box");

    HBox leftHBox = new HBox(hrLabel, bpLabel, vebrHBox);
    leftHBox.getStyleClass().add("left-hbox");
    this.setLeft(leftHBox);
    this.setRight(leadconfigSelector);

    // Created last, because its bindings read acquisitionInProgress, rhythmCtrl and recgService,
    // which must already be assigned.
    this.durationLabel = createRhythmDurationNode();
    this.setCenter(durationLabel);
  }

  @Override
  public ObjectProperty<NIBPEvent> nibpEventProperty() {
    return bpLabel.nibpEventProperty();
  }

  @Override
  public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
    return interpretationAlgorithm;
  }

  @Override
  public ObjectProperty<ELeadConfiguration> leadConfigurationProperty() {
    return leadconfigSelector.valueProperty();
  }

  @Override
  public void onStart() {
    // The listener is added before the first update so that no change is missed, and the direct
    // call fills the selector with the current list.
    DataDevices.getInstance().getEcgDeviceLeadConfigurations().addListener(leadConfigurationsListener);
    updateAvailableLeadConfigs();
  }

  @Override
  public boolean onStop() {
    DataDevices.getInstance().getEcgDeviceLeadConfigurations().removeListener(leadConfigurationsListener);
    return true;
  }

  @Override
  public void onResume() {
    leadconfigSelector.acquisitionInProgressProperty().bind(acquisitionInProgress);
    leadconfigSelector.interpretationAlgorithmProperty().bind(interpretationAlgorithm);

    this.bpLabel.durationProperty().bind(rhythmCtrl.durationProperty());
    // The blood pressure control is disabled while a resting ECG recording runs.
    this.bpLabel.disableProperty().bind(recgService.runningProperty());
    // Closes the blood pressure dialog when a rhythm recording stops (see CloseBPDialogListener).
    rhythmCtrl.runningProperty().addListener(closeBPDialogListener);

    // The VEBR box shows only when the ArrhythmiaDetection option is licensed and a rhythm
    // recording is running.
    vebrHBox.visibleProperty().bind(ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.ArrhythmiaDetection)
        .and(rhythmCtrl.runningProperty()));
    vebrValue.textProperty().bind(Bindings.createStringBinding(this::getVebr, rhythmCtrl.vebrPerMinuteProperty()));

    DataDevices.getInstance().addVisualisationListener(hrLabel);
    DataDevices.getInstance().addVisualisationListener(bpLabel);
  }

  @Override
  public void onPause() {
    // Reverses every registration and binding made in onResume.
    DataDevices.getInstance().removeVisualisationListener(hrLabel);
    DataDevices.getInstance().removeVisualisationListener(bpLabel);

    leadconfigSelector.interpretationAlgorithmProperty().unbind();
    leadconfigSelector.acquisitionInProgressProperty().unbind();

    rhythmCtrl.runningProperty().removeListener(closeBPDialogListener);
    this.bpLabel.durationProperty().unbind();
    this.bpLabel.disableProperty().unbind();

    vebrValue.textProperty().unbind();
    vebrHBox.visibleProperty().unbind();
  }

  @Override
  public Node getNode() {
    return this;
  }

  private DurationView createRhythmDurationNode() {
    DurationView durationView = new DurationView();
    durationView.visibleProperty().bind(acquisitionInProgress);
    durationView.durationProperty.bind(Bindings.createObjectBinding(this::currentRemainingDuration,
        rhythmCtrl.maxDurationProperty(),
        rhythmCtrl.durationProperty(),
        recgService.progressProperty()));
    return durationView;
  }

  private void updateAvailableLeadConfigs() {
    // Device changes can arrive on another thread, so the call re-posts itself to the FX thread
    // before it touches the selector's items.
    if (!Platform.isFxApplicationThread()) {
      Platform.runLater(this::updateAvailableLeadConfigs);
      return;
    }
    // The selection is read before the items are replaced, because setAll can clear it.
    ELeadConfiguration oldSelection = leadconfigSelector.getSelectionModel().selectedItemProperty().get();
    // The shared list is locked while it is streamed, so the copy is consistent with writers that
    // lock the same list.
    synchronized (DataDevices.getInstance().getEcgDeviceLeadConfigurations()) {
      // Only configurations in lead group 09 or 12 are offered.
      List<ELeadConfiguration> leadConfigs = DataDevices.getInstance().getEcgDeviceLeadConfigurations().stream()
          .filter(leadConfig -> leadConfig.getLeadGroup() == ELeadGroup.LeadGroup_09
              || leadConfig.getLeadGroup() == ELeadGroup.LeadGroup_12)
          .collect(Collectors.toList());
      leadconfigSelector.getItems().setAll(leadConfigs);
    }
    // The earlier choice is restored if it is still offered; otherwise the selection stays as
    // setAll left it.
    if (leadconfigSelector.getItems().contains(oldSelection)) {
      leadconfigSelector.getSelectionModel().select(oldSelection);
    }
  }

  private Duration currentRemainingDuration() {
    int rhythmMaxDuration = rhythmCtrl.maxDurationProperty().get();
    int rhythmDuration = rhythmCtrl.durationProperty().get();
    double recgProgress = recgService.getProgress();

    // Rhythm recording is checked first, so it wins if both run. Example: max 60000 and duration
    // 15000 give 45000 ms, shown as 0:45.
    if (rhythmCtrl.isRunning()) {
      return Duration.ofMillis((long) rhythmMaxDuration - rhythmDuration);
    }
    else if (recgService.isRunning()) {
      // A resting ECG takes a fixed 10 s. Progress 0.3 gives 10000 - 3000 = 7000 ms, and negative
      // progress is clamped to 0, which gives the full 10000 ms.
      int maxDuration = 10000; // milliseconds
      double progress = Math.max(0D, recgProgress);
      return Duration.ofMillis((long) (maxDuration - maxDuration * progress));
    }
    // If neither recording runs, the result is zero, and the view is hidden anyway by its
    // visibility binding.
    return Duration.ZERO;
  }

  /**
   * Shows "--" while no VEBR rate is available.
   */
  private String getVebr() {
    if (rhythmCtrl.vebrPerMinuteProperty().get() == null) {
      return "--";
    }
    return rhythmCtrl.vebrPerMinuteProperty().get().toString();
  }

  private final class DurationView extends HBox {

    /**
     * Starts at ZERO, but the label text is set only when the value changes, so the label stays
     * empty until the first change.
     */
    private final ObjectProperty<Duration> durationProperty = new SimpleObjectProperty<>(Duration.ZERO);
    private final Label durationLabel;

    DurationView() {
      setAlignment(Pos.CENTER);
      this.getStyleClass().add("rhythm-duration");

      this.durationLabel = new Label();
      durationLabel.getStyleClass().add("measurement-field");
      this.durationLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.COUNTDOWN));
      this.getChildren().setAll(durationLabel);

      this.durationProperty.addListener((InvalidationListener)o -> updateDuration());
    }

    ObjectProperty<Duration> durationProperty() {
      return durationProperty;
    }

    private void updateDuration() {
      Duration duration = durationProperty.get();
      long minutes = duration.toMinutes();
      // Example: 125500 ms gives 2 minutes and a 5500 ms remainder, which is 5 s, shown as "2:05".
      // Fractions of a second are truncated.
      long seconds = duration.minusMinutes(minutes).toMillis()/1000;
      this.durationLabel.setText(String.format("%d:%02d", minutes, seconds));
    }
  }

  private class CloseBPDialogListener implements ChangeListener<Boolean> {
    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
      // Acts only on a running-to-stopped transition (true to false), not on a start.
      if (oldValue && !newValue) {
        RestingRecorderHeader.this.bpLabel.hideDialog();
      }
    }
  }
}

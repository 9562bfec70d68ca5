/*
 * Drives one spirometry trial-recording step. On create it gets a data controller from the
 * subclass and, while displayed, binds patient data, reference settings and calibration values
 * from the model's events into that controller. It also binds the controller's reference and
 * lower-limit measurements back into the model. Resume unlocks the work item, marks the job as
 * recording, copies display settings and the step type, and reloads earlier trials. When the
 * controller reports data available, the model is updated and the review activity is opened.
 * Stopping during a trial needs user confirmation, and the job returns to its to-record state
 * unless the model is locked.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.commons.fx.PropertyUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.fx.components.dialog.CancelOngoingRecordingDialog;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.recording.spiro.acquire.SpirometryDataController;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.acquire.WorkItemStateSupport;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public abstract class AbstractSpirometryRecorderActivity<M extends AbstractSpirometryRecorderModel, C extends SpirometryDataController>
  extends Activity<M> {

  /**
   * Used by onResume and onStop to move the job's work item between the recording and to-record
   * states.
   */
  private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();

  /**
   * Activity opened once a trial produces data; each subclass fixes it through the constructor.
   */
  private final ActivityType reviewActivityType;
  /**
   * Set only in onCreate and read by every later lifecycle method, so onResume and onStop rely on
   * onCreate having run first.
   */
  private C dataController;

  public AbstractSpirometryRecorderActivity(Node graphics, ActivityType type, ActivityType reviewActivityType) {
    super(graphics, type);
    this.reviewActivityType = reviewActivityType;
  }

  @Override
  protected void onCreate(M dataModel, Navigator navigator) {
    super.onCreate(dataModel, navigator);

    SpirometryRecorderInfo node = new SpirometryRecorderInfo(dataModel);
    infoNode.set(node);
    register(node);

    // The controller has to exist before the listener and the bindings below, because all of them
    // refer to it.
    dataController = createDataController(dataModel);
    dataController.dataAvailableProperty().addListener(new DataAvailableListener());

    bindWhenDisplayed(dataController.guidelineProperty(), dataModel.guidelineBinding());
    bindWhenDisplayed(dataController.normalsProperty(), dataModel.normalsBinding());
    bindWhenDisplayed(dataController.measurementStandardProperty(), dataModel.measurementStandardBinding());
    bindWhenDisplayed(dataController.ethnicCorrectionProperty(), dataModel.ethnicCorrectionBinding());
    bindWhenDisplayed(dataController.genderProperty(), dataModel.genderProperty());
    bindWhenDisplayed(dataController.ethnicityProperty(), dataModel.ethnicityProperty());
    bindWhenDisplayed(dataController.heightProperty(), dataModel.recordingHeightProperty());
    bindWhenDisplayed(dataController.weightProperty(), dataModel.recordingWeightProperty());
    bindWhenDisplayed(dataController.ageProperty(), dataModel.ageProperty());
    // Each calibration value is recomputed by SpirometryUtils from the model's events list
    // whenever that property changes.
    bindWhenDisplayed(dataController.relativePressureProperty(),
            Bindings.createObjectBinding(() -> SpirometryUtils.getCalibrationAbsPressure(dataModel.eventsProperty().get()), dataModel.eventsProperty()));
    bindWhenDisplayed(dataController.temperatureProperty(),
            Bindings.createObjectBinding(() -> SpirometryUtils.getCalibrationTemperature(dataModel.eventsProperty().get()), dataModel.eventsProperty()));
    bindWhenDisplayed(dataController.humidityProperty(),
            Bindings.createObjectBinding(() -> SpirometryUtils.getCalibrationRelHumidity(dataModel.eventsProperty().get()), dataModel.eventsProperty()));
    bindWhenDisplayed(dataController.altitudeProperty(),
            Bindings.createObjectBinding(() -> SpirometryUtils.getCalibrationAltitude(dataModel.eventsProperty().get()), dataModel.eventsProperty()));
    // These two bindings run the other way: the controller supplies reference and lower-limit
    // measurements and the model receives them.
    bindWhenDisplayed(dataModel.referenceMeasurementsProperty(), dataController.referenceMeasurementsProperty());
    bindWhenDisplayed(dataModel.lowerLimitMeasurementsProperty(), dataController.lowerLimitMeasurementsProperty());

    // Going back is only offered while not recording and no trials exist for the current (pre/post) mode
    BackAction backAction = new BackAction(navigator, false);
    // The running flag is wrapped by PropertyUtils.toFxThreadProperty before it feeds this UI
    // binding. postModeBinding chooses which three sample lists must all be empty. For example, in
    // post mode a single post FVC sample hides the action even while idle, whatever the pre lists
    // hold.
    bindWhenDisplayed(backAction.visibleProperty(),
      PropertyUtils.toFxThreadProperty(dataController.runningProperty()).not()
        .and(
          Bindings.when(dataModel.postModeBinding())
            .then(
              Bindings.isEmpty(dataModel.getPostFvcSamples())
                .and(Bindings.isEmpty(dataModel.getPostSvcSamples()))
                .and(Bindings.isEmpty(dataModel.getPostMvvSamples()))
            )
            .otherwise(
              Bindings.isEmpty(dataModel.getPreFvcSamples())
                .and(Bindings.isEmpty(dataModel.getPreSvcSamples()))
                .and(Bindings.isEmpty(dataModel.getPreMvvSamples()))
            )
        )
    );
    activityActions.add(backAction);

    StartTrialAction startAction = new StartTrialAction(dataController, dataModel);
    // Start stays disabled while the DeviceManager found through ServiceLookup has no spirometry
    // device.
    bindWhenDisplayed(startAction.disabledProperty(), ServiceLookup.lookup(DeviceManager.class).spiroDeviceProperty().isNull());
    bindWhenDisplayed(startAction.runningProperty(), PropertyUtils.toFxThreadProperty(dataController.runningProperty()));
    activityActions.add(startAction);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clearing the lock here means onStop reverts the job to the to-record state unless the lock
    // is set again in the meantime.
    getDataModel().workitemStateLockedProperty().set(false);
    stateSupport.switchToStateRecording(getDataModel().jobIdProperty().get());
    getDataModel().showReferenceProperty().set(SpirometryGeneralSettings.SHOW_REFERENCE.get());
    getDataModel().pefUnitProperty().set(SpirometryGeneralSettings.PEF_UNIT.get());
    // The step type is handed to the controller before the previous trials are loaded from the
    // model.
    dataController.stepTypeProperty().set(getDataModel().stepTypeProperty().get());
    dataController.loadPreviousTrials(getDataModel());
  }

  /**
   * Returns false to keep the activity open when a trial is running and the user does not confirm
   * the cancel dialog. Otherwise it cancels the trial, restores the to-record state if unlocked,
   * and resets the controller before the superclass stop.
   */
  @Override
  public boolean onStop() {
    if (dataController.runningProperty().get()) {
      if (!cancelOngoingRecording()) {
        return false;
      }
      // Unlocking on cancel makes the check below always return a cancelled job to the to-record
      // state.
      getDataModel().workitemStateLockedProperty().set(false);
      dataController.cancelRecording();
    }

    if (!getDataModel().workitemStateLockedProperty().get()) {
      stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
    }

    // The reset runs on every stop that gets this far, whether or not a trial was running.
    dataController.reset();
    return super.onStop();
  }

  protected C getDataController() {
    return dataController;
  }

  /**
   * Called once from onCreate; the result is kept for the activity's lifetime and returned by
   * getDataController.
   */
  protected abstract C createDataController(M dataModel);

  /**
   * Info node built with an undefined lead configuration and null as its last argument.
   */
  private final class SpirometryRecorderInfo extends RecordingInfoNode<M> {
    public SpirometryRecorderInfo(M dataModel) {
      super(dataModel, new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED), null);
    }
  }

  /**
   * Acts only on a change to true: the controller writes its results into the model, then the
   * navigator moves to the review activity. A change to false does nothing.
   */
  private final class DataAvailableListener implements ChangeListener<Boolean> {
    @Override
    public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
      if (newValue) {
        dataController.updateModel(getDataModel());
        getNavigator().navigateToActivity(reviewActivityType);
      }
    }
  }

  /**
   * Shows the dialog and waits for it. Returns true only when the chosen button has OK_DONE data,
   * and false for any other button or when the dialog closes with no answer.
   */
  private boolean cancelOngoingRecording() {
    CancelOngoingRecordingDialog dialog = new CancelOngoingRecordingDialog();
    Optional<ButtonType> answer = dialog.showDialogAndWait();

    if (answer.isPresent()) {
      return answer.get().getButtonData() == ButtonBar.ButtonData.OK_DONE;
    } else {
      return false;
    }
  }
}

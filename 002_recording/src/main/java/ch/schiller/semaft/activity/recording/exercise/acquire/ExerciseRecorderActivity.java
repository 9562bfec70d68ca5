/*
 * Runs the live exercise ECG recording screen for a bicycle or treadmill test. onCreate builds one
 * ExerciseEcgDataController, links its data model to the activity model, and creates the recorder,
 * hookup, interpretation and detail views. It also creates the activity-bar actions, whose enabled
 * and visible states are bindings on the controller's running, busy, phase, hold and pause flags.
 * onStart attaches the global DataDevices properties, loads settings into the models and views,
 * and starts the ECG device together with a bike or treadmill; onStop asks before cancelling a
 * running recording, then detaches all of this again. When the controller reports that it has
 * finished, the activity model is filled on a background task and the navigator moves on to the
 * review activity. onCreate must run before onStart, because onStart writes settings into the
 * views and actions that onCreate creates.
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
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.dialog.CancelOngoingRecordingDialog;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.acquire.QRSBeeper;
import ch.schiller.recording.exercise.acquire.BorgEventAction;
import ch.schiller.recording.exercise.acquire.EExercisePhase;
import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.exercise.acquire.ExerciseInterpretationRecorderHeader;
import ch.schiller.recording.exercise.acquire.IExerciseProtocol;
import ch.schiller.recording.exercise.acquire.LactateEventAction;
import ch.schiller.recording.exercise.acquire.ToggleNIBPAction;
import ch.schiller.recording.exercise.acquire.chart.ExerciseRecorderTrendHeader;
import ch.schiller.recording.exercise.analyze.summarychart.EExerciseSummaryChartScale;
import ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale;
import ch.schiller.recording.exercise.report.EExerciseStageReport;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.recording.ui.acquire.ToggleQRSBeepAction;
import ch.schiller.security.simple.SecurityAdapter;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.recording.acquire.DetectPmAction;
import ch.schiller.semaft.recording.acquire.DisplayFilterAction;
import ch.schiller.semaft.recording.acquire.ManualEventAction;
import ch.schiller.semaft.recording.acquire.RecordingDetailAcquireView;
import ch.schiller.semaft.recording.acquire.SelectEcgDeviceAction;
import ch.schiller.semaft.recording.acquire.WorkItemStateSupport;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseDisplayFilterSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseRecorderSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity bound to ExerciseRecorderModel. The controller, views and actions are built once in
 * onCreate; device wiring and listeners are added in onStart and removed in onStop, so a
 * start/stop cycle can repeat without listeners being attached twice.
 */
public class ExerciseRecorderActivity extends Activity<ExerciseRecorderModel> {

    private static final Logger LOG = LoggerFactory.getLogger(ExerciseRecorderActivity.class);

    /**
     * Attached to the global ECG device property in onStart and removed in onStop. Because it is a
     * single final instance, removeListener gets the same reference that was added.
     */
    private final SwitchDeviceEventListener switchDeviceEventListener = new SwitchDeviceEventListener();
    /**
     * Moves the work item between its recording and to-record states, keyed by the model's job id.
     */
    private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();
    /**
     * Added to ServiceLookup while the activity is started, so security checks can ask it whether
     * locking is allowed.
     */
    private final LockPreventer lockPreventer = new LockPreventer();

    /**
     * The device listeners are kept in fields rather than written inline at addListener, because
     * onStop must pass the identical lambda instances to removeListener.
     */
    private final ChangeListener<IBikeDevice> bikeDeviceListener = (obs, oldV, newV) -> setDevice(newV);
    private final ChangeListener<ITreadmillDevice> treadmillDeviceListener = (obs, oldV, newV) -> setDevice(newV);

    /**
     * Built around the controller in onCreate, handed to DeviceManager in onStart, and cleared
     * again (set to null) in onStop.
     */
    private ExerciseEcgDeviceChangeListener deviceChangeListener;
    private ExerciseEcgDataController exerciseController;
    /**
     * True only while the controller is running and full recovery has not begun. Every
     * ArrowKeyAccelerator reads it before acting.
     */
    private BooleanBinding arrowKeysAllowed;

    private ExerciseRecorderView recorder2xView;
    private ExerciseRecorderView recorder4xView;
    private ExerciseRecorderView recorder1xView;
    private ExerciseRecorderView recorder1x3View;
    private ExerciseRecorderHookupView hookupView;
    private ExerciseInterpretationView interpretationView;

    private AcquireExerciseEcgAction acquireExerciseEcgAction;
    private DisplayFilterAction displayFilterAction;
    private ManualEventAction manualEventAction;
    private DetectPmAction detectPmAction;
    private SelectExerciseEcgDeviceAction selectDeviceAction;
    private BorgEventAction borgEventAction;
    private ToggleQRSBeepAction toggleQRSBeepAction;

    /**
     * Pacemaker-state callback that is handed to each newly selected ECG device. It posts the new
     * state to the JavaFX application thread before updating the action, whichever thread the
     * device calls it from.
     */
    private Consumer<Boolean> onPMStateChange;
    /**
     * Registered as a visualisation listener in onResume and detached and stopped in onPause. Its
     * active flag follows toggleQRSBeepAction.
     */
    private QRSBeeper qrsBeeper;

    /**
     * At most one notification player is alive at a time; an earlier one is disposed before a new
     * one is made, and the last one is disposed in onStop.
     */
    private MediaPlayer mediaPlayer;

    public ExerciseRecorderActivity() {
        // Passes the exercise ECG glyph and the ExerciseRecorder activity id to the base Activity.
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_ECG), ERecorderActivities.ExerciseRecorder);
    }

    @Override
    protected void onCreate(ExerciseRecorderModel dataModel, Navigator navigator) {
        // The base setup runs first; everything below reads the model and navigator back through
        // getDataModel() and getNavigator().
        super.onCreate(dataModel, navigator);
        ExerciseRecorderInfo node = new ExerciseRecorderInfo(getDataModel());
        infoNode.set(node);
        register(node);

        // The controller owns the exercise-side data model that most views and bindings below read
        // from. Its run length is capped by ExerciseRecorderSettings.MAX_EXERCISE_DURATION.
        exerciseController = new ExerciseEcgDataController(ExerciseRecorderSettings.MAX_EXERCISE_DURATION, true);
        // The completion callback leads into recordingFinished, which fills the review model and
        // navigates away.
        exerciseController.setOnFinished(() -> recordingFinished(navigator));
        exerciseController.setExerciseStepPrinter(new ExerciseStepPrinter(exerciseController.getDataModel(), dataModel));
        deviceChangeListener = new ExerciseEcgDeviceChangeListener(exerciseController);
        // Plays the notification sound only when the NIBP alert turns on; a change to false does
        // nothing in playNibpNotification.
        addListenerWhenDisplayed(exerciseController.nibpAlertProperty(), (obs, oldValue, newValue) -> playNibpNotification(newValue));
        // Both properties that the arrowKeysAllowed() method reads are listed as dependencies; if
        // either were missing, the binding would keep a stale value after that property changed.
        arrowKeysAllowed = Bindings.createBooleanBinding(
                this::arrowKeysAllowed,
                exerciseController.runningProperty(), exerciseController.getDataModel().fullRecoveryProperty()
        );
        // One beeper is shared by every resume/pause cycle of this activity.
        qrsBeeper = new QRSBeeper();

        bindWhenStarted(dataModel.powerlineFilterProperty(), DataDevices.getInstance().powerlineFilterProperty());

        // Two-way, so a display filter chosen in the recorder and one set on the devices stay the
        // same while the activity is displayed.
        bindBidirectionalWhenDisplayed(DataDevices.getInstance().displayFilterProperty(), dataModel.displayFilterProperty());

        // The patient, order and study fields below flow one way, from the activity model into the
        // controller model. The first argument follows the second, as in Property.bind.
        bindWhenDisplayed(exerciseController.getDataModel().patientIdProperty(), dataModel.patientIdProperty());
        bindWhenDisplayed(exerciseController.getDataModel().patientFirstnameProperty(), dataModel.firstnameProperty());
        bindWhenDisplayed(exerciseController.getDataModel().patientLastnameProperty(), dataModel.lastnameProperty());
        bindWhenDisplayed(exerciseController.getDataModel().patientGenderProperty(), dataModel.genderProperty());
        bindWhenDisplayed(exerciseController.getDataModel().patientDateOfBirthProperty(), dataModel.dateOfBirthProperty());
        bindWhenDisplayed(exerciseController.getDataModel().patientHeightProperty(), dataModel.patientHeightProperty());
        bindWhenDisplayed(exerciseController.getDataModel().patientWeightProperty(), dataModel.patientWeightProperty());
        bindWhenDisplayed(exerciseController.getDataModel().patientEthnicityProperty(), dataModel.ethnicityProperty());

        bindWhenDisplayed(exerciseController.getDataModel().orderIdProperty(), dataModel.orderIdProperty());
        bindWhenDisplayed(exerciseController.getDataModel().orderProtocolProperty(), dataModel.orderProtocolProperty());
        bindWhenDisplayed(exerciseController.getDataModel().orderingProviderProperty(), dataModel.orderingProviderProperty());

        bindWhenDisplayed(exerciseController.getDataModel().studyIdProperty(), dataModel.studyIdProperty());
        bindWhenDisplayed(exerciseController.getDataModel().studyDescriptionProperty(), dataModel.studyDescriptionProperty());

        bindWhenDisplayed(exerciseController.getDataModel().hrXbpUnitProperty(), dataModel.hrXbpUnitProperty());

        // The active lead configuration is also bound two-way to DataDevices in onStart. A lead
        // change on the device side therefore reaches the controller through the activity model.
        bindWhenDisplayed(exerciseController.getDataModel().leadConfigurationProperty(), dataModel.activeLeadConfigurationProperty());
        bindWhenDisplayed(exerciseController.getDataModel().powerlineFilterProperty(), dataModel.powerlineFilterProperty());
        // J point is bound two-way, so an adjustment made in the controller's views is written
        // back to the activity model and the other way round.
        bindBidirectionalWhenDisplayed(exerciseController.getDataModel().jPointProperty(), dataModel.jPointProperty());

        // Views are built before actions, and both must exist before onStart, because
        // setInitialValuesFromSettings writes into the views and into displayFilterAction.
        initializeViews();
        initializeActions();
    }

    /**
     * Builds the four rhythm layouts, the hookup view and the interpretation view, each showing
     * the same controller. All of them bind amplitude and speed to the controller model, so a
     * scale change affects every layout at once.
     */
    private void initializeViews() {
        // Each view that has a trend header gets its own instance from createTrendHeader, because
        // one header node cannot be placed in several views.
        recorder2xView = new ExerciseRecorderView(getNavigator(), EExerciseRecorderViews.Recording2xView, createTrendHeader(), exerciseController);
        recorder2xView.layoutProperty().set(EViewLayout._2x6);
        bindWhenDisplayed(recorder2xView.amplitudeProperty(), exerciseController.getDataModel().amplitudeProperty());
        bindWhenDisplayed(recorder2xView.speedProperty(), exerciseController.getDataModel().speedProperty());
        activityViews.add(recorder2xView);

        recorder4xView = new ExerciseRecorderView(getNavigator(), EExerciseRecorderViews.Recording4xView, createTrendHeader(), exerciseController);
        recorder4xView.layoutProperty().set(EViewLayout._4x3);
        bindWhenDisplayed(recorder4xView.amplitudeProperty(), exerciseController.getDataModel().amplitudeProperty());
        bindWhenDisplayed(recorder4xView.speedProperty(), exerciseController.getDataModel().speedProperty());
        activityViews.add(recorder4xView);

        // The 1x12 layout is built without a trend header (null is passed).
        recorder1xView = new ExerciseRecorderView(getNavigator(), EExerciseRecorderViews.Recording1xView, null, exerciseController);
        recorder1xView.layoutProperty().set(EViewLayout._1x12);
        bindWhenDisplayed(recorder1xView.amplitudeProperty(), exerciseController.getDataModel().amplitudeProperty());
        bindWhenDisplayed(recorder1xView.speedProperty(), exerciseController.getDataModel().speedProperty());
        activityViews.add(recorder1xView);

        recorder1x3View = new ExerciseRecorderView(getNavigator(), EExerciseRecorderViews.Recording1x3View, createTrendHeader(), exerciseController);
        recorder1x3View.layoutProperty().set(EViewLayout._1x3);
        bindWhenDisplayed(recorder1x3View.amplitudeProperty(), exerciseController.getDataModel().amplitudeProperty());
        bindWhenDisplayed(recorder1x3View.speedProperty(), exerciseController.getDataModel().speedProperty());
        activityViews.add(recorder1x3View);

        // The hookup view uses a plain ExerciseRecorderHeader over the controller model instead of
        // a trend header.
        hookupView = new ExerciseRecorderHookupView(getNavigator(), exerciseController, new ExerciseRecorderHeader(exerciseController.getDataModel()));
        hookupView.layoutProperty().set(EViewLayout._2x6);
        bindWhenDisplayed(hookupView.amplitudeProperty(), exerciseController.getDataModel().amplitudeProperty());
        bindWhenDisplayed(hookupView.speedProperty(), exerciseController.getDataModel().speedProperty());
        activityViews.add(hookupView);

        interpretationView = new ExerciseInterpretationView(getNavigator(), createInterpretationHeader(), exerciseController);
        interpretationView.layoutProperty().set(EViewLayout._1x6);
        //disable during all exercise stages except the recovery
        bindWhenStarted(interpretationView.disableProperty(), exerciseController.getDataModel().currentStepTypeProperty().isNotEqualTo(EExerciseStepType.Recover));
        bindWhenDisplayed(interpretationView.amplitudeProperty(), exerciseController.getDataModel().amplitudeProperty());
        bindWhenDisplayed(interpretationView.speedProperty(), exerciseController.getDataModel().speedProperty());
        // Entering the RECOVERY phase triggers handleTransition, which may jump to the
        // interpretation view.
        addListenerWhenDisplayed(exerciseController.getDataModel().exercisePhaseProperty(), (observable, oldValue, newValue) -> handleTransition(newValue));
        activityViews.add(interpretationView);

        // Detail view over the activity model and its visits; it is the only view that is not tied
        // to the controller.
        activityViews.add(new RecordingDetailAcquireView(getNavigator(), EExerciseRecorderViews.RecordingDetail, getDataModel(), getDataModel().getVisits()));
    }

    @Override
    protected void onPause() {
        // Turning the action off also turns off the beeper's active flag through the binding made
        // in initializeActions. The beeper is then detached and stopped, so it does not beep while
        // the activity is not in front.
        toggleQRSBeepAction.setActive(false);
        DataDevices.getInstance().removeVisualisationListener(qrsBeeper);
        qrsBeeper.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-attaches the beeper that onPause removed. The pacemaker action and the device
        // protection state are re-applied from the patient record, because either may have changed
        // while paused.
        super.onResume();
        //enable listeners
        DataDevices.getInstance().addVisualisationListener(qrsBeeper);
        // Only EPacemaker.Yes activates the action; every other value, including null, leaves it
        // inactive.
        detectPmAction.setActive(getDataModel().patientPacemakerProperty().get() == EPacemaker.Yes);
        //set the correct state of the pm mode
        if (DataDevices.getInstance().getEcgDevice() != null) {
            DataDevices.getInstance().getEcgDevice().setPaceMakerProtectionState(getDataModel().patientPacemakerProperty().get() == EPacemaker.Yes);
        }
    }

    /**
     * Returns a new header on each call and registers it with the activity, the same way as the
     * info node and the lactate action.
     */
    private ExerciseRecorderTrendHeader createTrendHeader() {
        ExerciseRecorderTrendHeader header = new ExerciseRecorderTrendHeader(exerciseController);
        register(header);
        return header;
    }

    private ExerciseInterpretationRecorderHeader createInterpretationHeader() {
        ExerciseInterpretationRecorderHeader header = new ExerciseInterpretationRecorderHeader(exerciseController);
        register(header);
        return header;
    }

    /**
     * Creates the activity-bar actions and binds their availability to controller state. Several
     * of them read the controller model's exercise phase, with these values: PRE, WORK, RECOVERY.
     */
    private void initializeActions() {
        acquireExerciseEcgAction = new AcquireExerciseEcgAction(exerciseController, getDataModel());
        // Acquire is disabled when any one of these holds: no ECG device; neither a bike nor a
        // treadmill; no protocol; in the PRE phase without a reference average; the controller is
        // busy. For example, with a bike present and no treadmill, the device clause is false and
        // does not block the action.
        bindWhenDisplayed(acquireExerciseEcgAction.disabledProperty(),
                DataDevices.getInstance().fxEcgDeviceProperty().isNull()
                        .or(DataDevices.getInstance().fxBikeDeviceProperty().isNull().and(DataDevices.getInstance().fxTreadmillDeviceProperty().isNull()))
                        .or(exerciseController.getDataModel().protocolProperty().isNull())
                        .or(exerciseController.getDataModel().exercisePhaseProperty().isEqualTo(EExercisePhase.PRE).and(exerciseController.getDataModel().referenceAverageProperty().isNull()))
                        .or(exerciseController.busyProperty())
        );

        activityActions.add(acquireExerciseEcgAction);

        displayFilterAction = new DisplayFilterAction();
        bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().filteringProperty());
        bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());
        activityActions.add(displayFilterAction);

        // Test duration converted to whole milliseconds as an int. For example, 2 min 30 s becomes
        // 150000; manual events are time-stamped with this value.
        IntegerProperty durationProperty = new SimpleIntegerProperty();
        bindWhenDisplayed(durationProperty, Bindings.createIntegerBinding(
                () -> (int) exerciseController.getDataModel().testDurationProperty().get().toMillis(),
                exerciseController.getDataModel().testDurationProperty())
        );
        manualEventAction = new ManualEventAction(exerciseController.getDataModel()::addEvent, durationProperty);
        // Manual events can only be added while a recording is running.
        bindWhenDisplayed(manualEventAction.disabledProperty(), exerciseController.runningProperty().not());
        activityActions.add(manualEventAction);

        detectPmAction = new DetectPmAction();
        bindWhenDisplayed(detectPmAction.disabledProperty(), DataDevices.getInstance().fxEcgDeviceProperty().isNull());
        // Stored in a field so that SwitchDeviceEventListener can hand the same callback to each
        // new ECG device.
        onPMStateChange = newState -> Platform.runLater(() -> detectPmAction.setActive(newState));
        activityActions.add(detectPmAction);

        PauseResumeAction pauseResumeAction = new PauseResumeAction(exerciseController);
        // Pause is offered only during a running WORK phase on a treadmill; in a bicycle test it
        // never becomes visible.
        bindWhenDisplayed(pauseResumeAction.visibleProperty(),
                exerciseController.runningProperty()
                        .and(exerciseController.getDataModel().exercisePhaseProperty().isEqualTo(EExercisePhase.WORK))
                        .and(exerciseController.getDataModel().exerciseTypeProperty().isEqualTo(EExerciseType.Treadmill))
        );
        // Pause is disabled while holding, and Hold (at 307) is disabled while paused, so the two
        // can never both be engaged. Both are also blocked while recovery is starting or the
        // controller is busy.
        bindWhenDisplayed(pauseResumeAction.disabledProperty(),
                exerciseController.getDataModel().initRecoveryProperty()
                        .or(exerciseController.getDataModel().holdProperty())
                        .or(exerciseController.busyProperty())

        );
        // The button's pause state mirrors the controller model, so it shows the real state even
        // when pause is changed elsewhere.
        bindWhenDisplayed(pauseResumeAction.pauseProperty(), exerciseController.getDataModel().pauseProperty());

        activityActions.add(pauseResumeAction);

        HoldResumeAction holdResumeAction = new HoldResumeAction(exerciseController);
        // Unlike pause, hold is offered in the WORK phase for both bicycle and treadmill tests.
        bindWhenDisplayed(holdResumeAction.visibleProperty(),
                exerciseController.runningProperty()
                        .and(exerciseController.getDataModel().exercisePhaseProperty().isEqualTo(EExercisePhase.WORK))
        );
        bindWhenDisplayed(holdResumeAction.disabledProperty(),
                exerciseController.getDataModel().initRecoveryProperty()
                        .or(exerciseController.getDataModel().pauseProperty())
                        .or(exerciseController.busyProperty())

        );
        bindWhenDisplayed(holdResumeAction.holdProperty(), exerciseController.getDataModel().holdProperty());

        activityActions.add(holdResumeAction);

        NextStageAction nextStageAction = new NextStageAction(exerciseController);
        bindWhenDisplayed(nextStageAction.exercisePhaseProperty(), exerciseController.getDataModel().exercisePhaseProperty());
        // Next stage is visible while running in WORK or RECOVERY, and only until full recovery
        // begins.
        bindWhenDisplayed(nextStageAction.visibleProperty(),
                exerciseController.runningProperty()
                        .and(exerciseController.getDataModel().exercisePhaseProperty().isEqualTo(EExercisePhase.WORK)
                                .or(exerciseController.getDataModel().exercisePhaseProperty().isEqualTo(EExercisePhase.RECOVERY)))
                        //action is not used any longer as soon as the full recovery phase has started
                        .and(exerciseController.getDataModel().fullRecoveryProperty().not())
        );
        bindWhenDisplayed(nextStageAction.disabledProperty(),
                exerciseController.getDataModel().initRecoveryProperty()
                        .or(exerciseController.busyProperty()
                        )
        );
        activityActions.add(nextStageAction);

        // The action reads the exercise type only when a device is picked. It is disabled while
        // running, so the ECG device cannot be switched in the middle of a recording.
        selectDeviceAction = new SelectExerciseEcgDeviceAction(exerciseController.getDataModel().exerciseTypeProperty());
        bindWhenDisplayed(selectDeviceAction.disabledProperty(), exerciseController.runningProperty());
        activityActions.add(selectDeviceAction);

        // The supplier is evaluated whenever an event is recorded, so each Borg entry gets the
        // test time in milliseconds at that moment.
        borgEventAction = new BorgEventAction(exerciseController.getDataModel(),
                () -> (int) exerciseController.getDataModel().testDurationProperty().getValue().toMillis()
        );
        bindWhenDisplayed(borgEventAction.visibleProperty(), exerciseController.runningProperty());
        activityActions.add(borgEventAction);

        LactateEventAction lactateEventAction = new LactateEventAction(exerciseController.getDataModel(),
                () -> (int) exerciseController.getDataModel().testDurationProperty().getValue().toMillis()
        );
        bindWhenDisplayed(lactateEventAction.visibleProperty(), exerciseController.runningProperty());
        activityActions.add(lactateEventAction);
        // Unlike the other actions, the lactate action is also registered with the activity.
        register(lactateEventAction);

        StagePrintoutAction stagePrintoutAction = new StagePrintoutAction();
        // Stage printout cannot be toggled while the STAGE_PRINTOUT setting is null. Its active
        // flag is bound two-way to the controller's stagePrintoutDisabledProperty.
        bindWhenDisplayed(stagePrintoutAction.disabledProperty(), ExerciseProtocolSettings.STAGE_PRINTOUT.isNull());
        bindBidirectionalWhenDisplayed(stagePrintoutAction.activeProperty(), exerciseController.stagePrintoutDisabledProperty());
        activityActions.add(stagePrintoutAction);
        PrintLast10SecondsAction printLast10SecondsAction = new PrintLast10SecondsAction(exerciseController.getDataModel(), getDataModel());
        //is visible when stage printouts are enabled
        bindWhenDisplayed(printLast10SecondsAction.visibleProperty(),
                ExerciseProtocolSettings.STAGE_PRINTOUT.isNotEqualTo(EExerciseStageReport.Disabled));
        // Printing stays disabled until a last-10-seconds rhythm exists, and while the controller
        // is busy.
        bindWhenDisplayed(printLast10SecondsAction.disabledProperty(),
                exerciseController.getDataModel().last10sRhythmProperty().isNull().or(exerciseController.busyProperty()));
        activityActions.add(printLast10SecondsAction);

        ToggleNIBPAction toggleNIBPAction = new ToggleNIBPAction();
        // Two-way link to the controller's nibpMeasurementsDisabledProperty, so the toggle and the
        // controller always agree.
        bindBidirectionalWhenDisplayed(toggleNIBPAction.activeProperty(), exerciseController.nibpMeasurementsDisabledProperty());
        activityActions.add(toggleNIBPAction);

        // The second argument of BackAction is true.
        activityActions.add(new BackAction(getNavigator(), true));

        toggleQRSBeepAction = new ToggleQRSBeepAction();
        // The beeper's active flag follows this action, so the onPause step that deactivates the
        // action also silences the beeper.
        bindWhenDisplayed(qrsBeeper.activeProperty(), toggleQRSBeepAction.activeProperty());
        activityActions.add(toggleQRSBeepAction);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //synchronize settings
        Bindings.bindBidirectional(DataDevices.getInstance().fxLeadConfigurationProperty(), getDataModel().activeLeadConfigurationProperty());
        // bindContent copies the configured manual event texts into the action's list and keeps
        // the list in step with the settings until onStop unbinds it.
        Bindings.bindContent(manualEventAction.predefinedEventTextsProperty(), ExerciseEventSettings.MANUAL_EVENTS.getItemsProperty());
        DataDevices.getInstance().fxEcgDeviceProperty().addListener(switchDeviceEventListener);
        DataDevices.getInstance().fxTreadmillDeviceProperty().addListener(treadmillDeviceListener);
        DataDevices.getInstance().fxBikeDeviceProperty().addListener(bikeDeviceListener);
        ServiceLookup.lookup(DeviceManager.class).setDeviceChangeListener(deviceChangeListener);
        // Clears keys left over from an earlier start; bike and treadmill register different arrow
        // keys in startDevices.
        getAccelerators().clear();
        // Must run before startDevices, which switches on the controller model's exercise type;
        // that type is copied from the activity model inside setInitialValuesFromSettings.
        setInitialValuesFromSettings();
        startDevices();
        ServiceLookup.add(lockPreventer);
        // The lock flag is cleared here, so onStop restores the to-record state unless something
        // sets the flag during the session.
        getDataModel().workitemStateLockedProperty().set(false);
        stateSupport.switchToStateRecording(getDataModel().jobIdProperty().get());
    }

    @Override
    public boolean onStop() {
        // A running recording is only cancelled after the user confirms; declining returns false
        // and keeps the activity open.
        if (exerciseController.runningProperty().get()) {
            if (!cancelOngoingRecording()) {
                return false;
            }
            //unlock the work item state if still set
            getDataModel().workitemStateLockedProperty().set(false);
        }
        // While the lock flag is set, the work item is left in its current state instead of being
        // put back to to-record.
        if (!getDataModel().workitemStateLockedProperty().get()) {
            stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
        }
        // Called whether or not a recording is running, after the user has confirmed any cancel
        // above.
        exerciseController.cancelRecording();
        DataDevices.getInstance().fxEcgDeviceProperty().removeListener(switchDeviceEventListener);
        DataDevices.getInstance().fxTreadmillDeviceProperty().removeListener(treadmillDeviceListener);
        DataDevices.getInstance().fxBikeDeviceProperty().removeListener(bikeDeviceListener);
        // Undoes the weight binding set in setDevice(ITreadmillDevice), so the treadmill no longer
        // follows this activity's model.
        ITreadmillDevice treadmill = DataDevices.getInstance().getTreadmillDevice();
        if (treadmill != null) {
            //free device
            treadmill.patientWeightProperty().unbind();
        }

        ServiceLookup.lookup(DeviceManager.class).setDeviceChangeListener(null);
        // Clears the callbacks on the current ECG device so it no longer calls into this activity.
        if (DataDevices.getInstance().getEcgDevice() != null) {
            DataDevices.getInstance().getEcgDevice().setEventCallback(null);
            DataDevices.getInstance().getEcgDevice().setOnPaceMakerProtectionStateChange(null);
        }
        Bindings.unbindContent(manualEventAction.predefinedEventTextsProperty(), ExerciseEventSettings.MANUAL_EVENTS.getItemsProperty());
        // Devices are stopped on the scheduler's sequential queue rather than in this method.
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StopDevicesTask());
        Bindings.unbindBidirectional(DataDevices.getInstance().fxLeadConfigurationProperty(), getDataModel().activeLeadConfigurationProperty());
        ServiceLookup.remove(lockPreventer);
        // Releases the player of the last NIBP notification, if one was made.
        if (mediaPlayer != null) {
            mediaPlayer.dispose();
            mediaPlayer = null;
        }
        // Returns the base class's answer once this activity's own cleanup is done.
        return super.onStop();
    }

    /**
     * Called by the bike listener, possibly with null. The device goes to the controller, then the
     * first selected bike protocol is applied; an empty selection leaves the current protocol in
     * place.
     */
    private void setDevice(IBikeDevice bikeDevice) {
        exerciseController.setDevice(bikeDevice);
        List<IExerciseProtocol> protocols = ExerciseProtocolSettings.getSelectedBikeProtocols();
        if (!protocols.isEmpty()) {
            exerciseController.setProtocol(protocols.get(0));
        }
    }

    /**
     * Same pattern as the bike overload, using treadmill protocols. A non-null treadmill also gets
     * its patient weight bound to the activity model, which onStop undoes.
     */
    private void setDevice(ITreadmillDevice treadmillDevice) {
        exerciseController.setDevice(treadmillDevice);
        List<IExerciseProtocol> protocols = ExerciseProtocolSettings.getSelectedTreadmillProtocols();
        if (!protocols.isEmpty()) {
            exerciseController.setProtocol(protocols.get(0));
        }
        if (treadmillDevice != null) {
            treadmillDevice.patientWeightProperty().bind(getDataModel().patientWeightProperty());
        }
    }

    /**
     * Hides the acquire action while the review model is filled. Each of the three task outcomes
     * shows it again in a finally block.
     */
    private void recordingFinished(Navigator navigator) {
        acquireExerciseEcgAction.setVisible(false);

        FTDialog dialog = new FTDialog(null, null, Alert.AlertType.INFORMATION, "ExerciseAcquireToReviewProgressDialog");
        dialog.setHeaderText(I18N.translate(ExerciseRecorderActivity.class, "ExerciseRecorderActivity.PrepareReview.Text"));
        dialog.getDialogPane().setContent(new ProgressBar());
        // The progress dialog opens only if 300 ms pass before the task ends, so a fast update
        // never flashes it. The second keyframe has an INDEFINITE time, which makes the timeline
        // run until a handler stops it.
        Timeline popupDelayTimer = new Timeline(
                new KeyFrame(javafx.util.Duration.millis(300), event -> dialog.show()),
                new KeyFrame(javafx.util.Duration.INDEFINITE)
        );
        Task<Void> fillReviewModelTask = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // call() runs on a worker thread, so starting the timer is posted to the JavaFX
                // application thread.
                Platform.runLater(popupDelayTimer::play);
                // Copies the recorded exercise data into the activity model that the review
                // activity reads.
                exerciseController.updateDataModel(getDataModel());
                return null;
            }
        };
        // Success, failure and cancel all stop the timer, give the dialog a CLOSE result and go to
        // the review activity. Failure also logs the exception, so a failed update still leaves
        // the recorder.
        fillReviewModelTask.setOnSucceeded(event -> {
            try {
                popupDelayTimer.stop();
                dialog.setResult(ButtonType.CLOSE);
                navigator.navigateToActivity(ERecorderActivities.ReviewExerciseEcg);
            } finally {
                acquireExerciseEcgAction.setVisible(true);
            }
        });
        fillReviewModelTask.setOnFailed(event -> {
            try {
                LOG.error("Error updating data model", fillReviewModelTask.getException());
                popupDelayTimer.stop();
                dialog.setResult(ButtonType.CLOSE);
                navigator.navigateToActivity(ERecorderActivities.ReviewExerciseEcg);
            } finally {
                acquireExerciseEcgAction.setVisible(true);
            }
        });
        fillReviewModelTask.setOnCancelled(event -> {
            try {
                popupDelayTimer.stop();
                dialog.setResult(ButtonType.CLOSE);
                navigator.navigateToActivity(ERecorderActivities.ReviewExerciseEcg);
            } finally {
                acquireExerciseEcgAction.setVisible(true);
            }
        });
        // Runs on the scheduler's sequential queue, the same queue used for stopping devices in
        // onStop.
        TaskScheduler.getInstance().submitSequentialTask(fillReviewModelTask);
    }

    /**
     * Layout setting for the activity bar of this recorder.
     */
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return ExerciseRecorderLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    /**
     * Layout setting for the navigation bar of this recorder.
     */
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return ExerciseRecorderLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * Supplies the value of the arrowKeysAllowed binding. For example, running true with
     * fullRecovery false gives true; fullRecovery true gives false even while running.
     */
    private boolean arrowKeysAllowed() {
        //arrow keys are only allowed while running and not in full recovery
        boolean running = exerciseController.runningProperty().get();
        boolean fullRecovery = exerciseController.getDataModel().fullRecoveryProperty().get();
        return running && !fullRecovery;
    }

    /**
     * Only an answer whose button data is OK_DONE confirms the cancel; any other button, or no
     * answer at all, keeps the recording running.
     */
    private boolean cancelOngoingRecording() {
        CancelOngoingRecordingDialog dialog = new CancelOngoingRecordingDialog();
        Optional<ButtonType> answer = dialog.showDialogAndWait();
        if (answer.isPresent()) {
            return answer.get().getButtonData() == ButtonBar.ButtonData.OK_DONE;
        }
        return false;
    }

    /**
     * Looks up the ECG device by the stored id; with no stored id, null is passed. If no device is
     * found, nothing is started and no arrow keys are registered.
     */
    private void startDevices() {
        IEcgDevice ecgDevice = ServiceLookup.lookup(DeviceManager.class).getDeviceForUniqueId(
                EcgSettings.ECG_DEVICE_ID.get() == null ? null : EcgSettings.ECG_DEVICE_ID.get().getUniqueId()
        );
        if (ecgDevice == null) {
            return;
        }
        switch (exerciseController.getDataModel().exerciseTypeProperty().get()) {
            case Bicycle:
                startBicycle(ecgDevice);
                break;
            case Treadmill:
                startTreadmill(ecgDevice);
                break;
            default:
                // Only Bicycle and Treadmill are accepted; any other exercise type stops the start
                // here.
                throw new IllegalStateException("Only bike and treadmill are supported");
        }
    }

    /**
     * An error dialog is shown when DeviceManager supplies no bike. The NIBP device is created
     * from the bike and the SpO2 device from that NIBP device, and all of them start together with
     * the ECG device.
     */
    private void startBicycle(IEcgDevice ecgDevice) {
        IBikeDevice bikeDevice = ServiceLookup.lookup(DeviceManager.class).createBikeDevice();
        if (bikeDevice == null) {
            Dialogs.showError(
                    I18N.translate(ExerciseRecorderActivity.class, "ExerciseRecorderActivity.NoBikeDialog.Title"),
                    I18N.translate(ExerciseRecorderActivity.class, "ExerciseRecorderActivity.NoBikeDialog.Text"),
                    "NoBikeDialog"
            );
        }
        INibpDevice bikeNibpDevice = ServiceLookup.lookup(DeviceManager.class).createBikeNIBPDevice(bikeDevice);
        ServiceLookup.lookup(DeviceManager.class).startExercise(
                ecgDevice, bikeDevice,
                bikeNibpDevice,
                ServiceLookup.lookup(DeviceManager.class).createBikeSpO2Device(bikeNibpDevice)
        );
        // Left and right arrows change the load, but only while arrowKeysAllowed is true.
        getAccelerators().put(
                new KeyCodeCombination(KeyCode.LEFT), new ArrowKeyAccelerator(exerciseController::decreaseLoad));
        getAccelerators().put(
                new KeyCodeCombination(KeyCode.RIGHT), new ArrowKeyAccelerator(exerciseController::increaseLoad));
    }

    /**
     * Same chain for a treadmill: error dialog when none is supplied, NIBP device from the
     * treadmill, SpO2 device from that NIBP device.
     */
    private void startTreadmill(IEcgDevice ecgDevice) {
        ITreadmillDevice treadmillDevice = ServiceLookup.lookup(DeviceManager.class).createTreadmillDevice();
        if (treadmillDevice == null) {
            Dialogs.showError(
                    I18N.translate(ExerciseRecorderActivity.class, "ExerciseRecorderActivity.NoTreadmillDialog.Title"),
                    I18N.translate(ExerciseRecorderActivity.class, "ExerciseRecorderActivity.NoTreadmillDialog.Text"),
                    "NoTreadmillDialog"
            );
        }
        INibpDevice treadmillNibpDevice = ServiceLookup.lookup(DeviceManager.class).createTreadmillNIBPDevice(treadmillDevice);
        ServiceLookup.lookup(DeviceManager.class).startExercise(
                ecgDevice, treadmillDevice,
                treadmillNibpDevice,
                ServiceLookup.lookup(DeviceManager.class).createTreadmillSpO2Device(treadmillNibpDevice)
        );
        // Left and right change the speed, down and up change the elevation, each gated by
        // arrowKeysAllowed.
        getAccelerators().put(
                new KeyCodeCombination(KeyCode.LEFT), new ArrowKeyAccelerator(exerciseController::decreaseSpeed));
        getAccelerators().put(
                new KeyCodeCombination(KeyCode.RIGHT), new ArrowKeyAccelerator(exerciseController::increaseSpeed));
        getAccelerators().put(
                new KeyCodeCombination(KeyCode.DOWN), new ArrowKeyAccelerator(exerciseController::decreaseElevation));
        getAccelerators().put(
                new KeyCodeCombination(KeyCode.UP), new ArrowKeyAccelerator(exerciseController::increaseElevation));
    }

    /**
     * Runs on every start, so settings changed between sessions take effect. Writes into the
     * activity model, the controller model, the four rhythm views, the hookup view and the display
     * filter action.
     */
    private void setInitialValuesFromSettings() {
        // Every session begins with the Standard12 lead configuration; DataDevices follows through
        // the two-way binding made in onStart.
        getDataModel().activeLeadConfigurationProperty().set(ELeadConfiguration.Standard12);
        exerciseController.getDataModel().amplitudeProperty().set(ExerciseScaleSettings.RHYTHM_AMPLITUDE.get());
        exerciseController.getDataModel().speedProperty().set(ExerciseScaleSettings.RHYTHM_SPEED.get());
        getDataModel().averageAmplitudeProperty().set(ExerciseScaleSettings.AVERAGE_AMPLITUDE.get());
        getDataModel().averageSpeedProperty().set(ExerciseScaleSettings.AVERAGE_SPEED.get());
        getDataModel().displayFilterProperty().set(ExerciseDisplayFilterSettings.DISPLAY_FILTER.get());
        getDataModel().hrXbpUnitProperty().set(ExerciseGeneralSettings.HR_X_BP_UNIT.get());
        getDataModel().jPointProperty().set(ExerciseRecorderSettings.DEFAULT_JPOINT.get());
        // The ST trend and summary chart scales start at fixed values instead of coming from
        // settings.
        exerciseController.getDataModel().stTrendChartScaleProperty().set(ESTTrendChartScale._5);
        exerciseController.getDataModel().summaryChartScaleProperty().set(EExerciseSummaryChartScale._250);
        exerciseController.getDataModel().showChartLegendProperty().set(ExerciseRecorderSettings.SHOW_CHART_LEGEND.get());
        // Copies the exercise type into the controller model; startDevices and the pause action's
        // visibility both read it from there.
        exerciseController.getDataModel().exerciseTypeProperty().set(getDataModel().exerciseTypeProperty().get());
        exerciseController.getDataModel().targetHRCalculationFormulaProperty().set(ExerciseRecorderSettings.TARGET_HR_CALCULATION_FORMULA.get());
        exerciseController.getDataModel().targetLoadCalculationFormulaProperty().set(ExerciseRecorderSettings.TARGET_LOAD_CALCULATION_FORMULA.get());
        exerciseController.getDataModel().leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());
        // The device's own NIBP is used whenever the configured NIBP device for that exercise type
        // is anything other than None.
        switch (getDataModel().exerciseTypeProperty().get()) {
            case Bicycle:
                exerciseController.useDeviceNibpProperty().set(BicycleDeviceSettings.NIBP_DEVICE.get() != ENibpDevice.None);
                break;
            case Treadmill:
                exerciseController.useDeviceNibpProperty().set(TreadmillDeviceSettings.NIBP_DEVICE.get() != ENibpDevice.None);
                break;
            default:
                // Any type other than Bicycle or Treadmill aborts the start here.
                throw new IllegalStateException("Unsupported exercise type for recorder: " + getDataModel().exerciseTypeProperty().get());
        }
        exerciseController.getDataModel().maxLoadTypeProperty().set(ExerciseRecorderSettings.MAX_LOAD_TYPE.get());
        exerciseController.getDataModel().maxLoadTimeProperty().set(ExerciseRecorderSettings.MAX_LOAD_TIME.get());

        // Each rhythm view gets the configured lead order directly; the views do not share one
        // binding for it.
        recorder2xView.leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());
        recorder4xView.leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());
        recorder1xView.leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());
        recorder1x3View.leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());

        hookupView.codingSchemaProperty().set(EcgGeneralSettings.ELECTRODE_CODING.get());
        hookupView.leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());
        // setAll replaces the whole list of offered filters with the configured ones.
        displayFilterAction.getAvailableFilters().setAll(ExerciseDisplayFilterSettings.DISPLAY_FILTERS);

        exerciseController.getDataModel().speedUnitProperty().set(SemaRegionalSettings.SPEED_UNIT.get());

        // Seconds are always displayed in the recorder, independent of settings.
        exerciseController.getDataModel().displaySecondsProperty().set(true);

        // Regional date, time, speed, height and weight formats are applied to the controller
        // model.
        exerciseController.getDataModel().dateFormatProperty().set(SemaRegionalSettings.DATE_FORMAT.get());
        exerciseController.getDataModel().timeFormatProperty().set(SemaRegionalSettings.TIME_FORMAT.get());
        exerciseController.getDataModel().heightUnitProperty().set(SemaRegionalSettings.HEIGHT_UNIT.get());
        exerciseController.getDataModel().weightUnitProperty().set(SemaRegionalSettings.WEIGHT_UNIT.get());
    }

    /**
     * Only a change to RECOVERY acts. The jump is posted with runLater, so it happens after the
     * current property change notification instead of during it.
     */
    private void handleTransition(EExercisePhase newExercisePhase) {
        if (newExercisePhase == EExercisePhase.RECOVERY) {
            //switch to the interpretation view if it is navigable
            Platform.runLater(() -> {
                StateMachine machine = ServiceLookup.lookup(StateMachine.class);
                // When no navigable view is found, null is returned and the screen stays where it
                // is.
                ViewType jumpToView = machine.findFirstNavigateableViewType(EExerciseRecorderViews.InterpretationView);
                if (jumpToView != null) {
                    machine.getNavigator().navigateTo(jumpToView);
                }
            });
        }
    }

    private void playNibpNotification(boolean nibpActive) {
        if (!nibpActive) {
            return;
        }
        // With no notification file configured, the alert is silent.
        File notificationFile = ExerciseRecorderSettings.NIBP_NOTIFICATION.getAsFile();
        if (notificationFile != null) {
            Media sound = new Media(notificationFile.toURI().toString());
            // The previous player is disposed before being replaced, so repeated alerts do not
            // pile up players.
            if (mediaPlayer != null) {
                mediaPlayer.dispose();
            }
            mediaPlayer = new MediaPlayer(sound);
            // Playback stops after at most 5 seconds, however long the file is.
            mediaPlayer.setStopTime(javafx.util.Duration.seconds(5));
            mediaPlayer.play();
        }
    }

    /**
     * Switches to a chosen ECG device and restarts it together with the bike or treadmill that
     * matches the current exercise type.
     */
    private static final class SelectExerciseEcgDeviceAction extends SelectEcgDeviceAction {

        /**
         * The exercise type is read when a device is picked, not when the action is built.
         */
        private final ReadOnlyObjectProperty<EExerciseType> type;

        public SelectExerciseEcgDeviceAction(ReadOnlyObjectProperty<EExerciseType> type) {
            this.type = type;
        }

        protected void selectDevice(IEcgDevice ecgDevice) {
            // Choosing the device that is already active does nothing.
            if (DataDevices.getInstance().getEcgDevice() == ecgDevice) {
                return;
            }
            // Resets leads to Standard12 before the device set is restarted, matching what onStart
            // does.
            DataDevices.getInstance().fxLeadConfigurationProperty().set(ELeadConfiguration.Standard12);
            switch (type.get()) {
                case Bicycle: {
                    // Reuses the bike that is already connected and asks DeviceManager for a new
                    // one only when there is none; then builds the NIBP and SpO2 chain as in
                    // startBicycle.
                    IBikeDevice bikeDevice = DataDevices.getInstance().getBikeDevice();
                    if (bikeDevice == null) {
                        bikeDevice = ServiceLookup.lookup(DeviceManager.class).createBikeDevice();
                    }
                    INibpDevice bikeNibpDevice = ServiceLookup.lookup(DeviceManager.class).createBikeNIBPDevice(bikeDevice);
                    ServiceLookup.lookup(DeviceManager.class).startExercise(
                            ecgDevice, bikeDevice,
                            bikeNibpDevice,
                            ServiceLookup.lookup(DeviceManager.class).createBikeSpO2Device(bikeNibpDevice)
                    );
                }
                break;
                case Treadmill: {
                    // Same reuse-or-create step for the treadmill, followed by the NIBP and SpO2
                    // chain.
                    ITreadmillDevice treadmillDevice = DataDevices.getInstance().getTreadmillDevice();
                    if (treadmillDevice == null) {
                        treadmillDevice = ServiceLookup.lookup(DeviceManager.class).createTreadmillDevice();
                    }
                    INibpDevice treadmillNibpDevice = ServiceLookup.lookup(DeviceManager.class).createTreadmillNIBPDevice(treadmillDevice);
                    ServiceLookup.lookup(DeviceManager.class).startExercise(
                            ecgDevice, treadmillDevice,
                            treadmillNibpDevice,
                            ServiceLookup.lookup(DeviceManager.class).createTreadmillSpO2Device(treadmillNibpDevice)
                    );
                }
                break;
                default:
                    throw new IllegalStateException("Only bike and treadmill are supported");
            }
            // Stores the chosen device's type and unique id, which startDevices reads to find the
            // device on the next start.
            EcgSettings.ECG_DEVICE_ID.set(
                    new XMLDeviceIdentification(ecgDevice.getDeviceId().getDeviceType(), ecgDevice.getDeviceId().getUniqueId())
            );
        }
    }

    /**
     * Vetoes locking through the security layer for as long as it is registered.
     */
    private final class LockPreventer extends SecurityAdapter {

        /**
         * Returns false while the controller is running, so no lock happens in the middle of a
         * recording.
         */
        public boolean onCanLock(String principal) {
            //must not lock while recording
            return !exerciseController.runningProperty().get();
        }
    }

    /**
     * Moves the pacemaker callback from the old ECG device to the new one whenever the global
     * device changes.
     */
    private final class SwitchDeviceEventListener implements ChangeListener<IEcgDevice> {

        @Override
        public void changed(ObservableValue<? extends IEcgDevice> observable, IEcgDevice oldValue, IEcgDevice newValue) {
            // Detaching the old device first stops it from updating detectPmAction after the
            // switch.
            if (oldValue != null) {
                oldValue.setOnPaceMakerProtectionStateChange(null);
            }
            if (newValue != null) {
                // The PM action is shown only if the new device can report pacemaker protection
                // changes; with a null device, visibility is left as it was.
                detectPmAction.setVisible(newValue.supportPaceMakerProtectionStateChange());
                newValue.setOnPaceMakerProtectionStateChange(onPMStateChange);
            }
        }
    }

    /**
     * Wraps a controller adjustment so that a key press does nothing unless arrowKeysAllowed
     * holds.
     */
    private final class ArrowKeyAccelerator implements Runnable {

        private final Runnable runnable;

        private ArrowKeyAccelerator(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // The binding's current value is checked on every key press, so keys stop working as
            // soon as recording stops or full recovery begins.
            if (arrowKeysAllowed.get()) {
                runnable.run();
            }
        }
    }
}

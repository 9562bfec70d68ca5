/*
 * Drives the acquisition of resting ECG and resting rhythm ECG recordings. onCreate builds the
 * acquiring buffer, the resting recording service and the rhythm data controller, then the views
 * and actions, and ties them to the data model and to the DataDevices singleton through binding
 * helpers. onStart applies settings, registers the buffer as a storage listener, starts the stored
 * ECG device when it can be found and registers the lock preventer. onResume attaches device,
 * lead-config and beeper listeners, and onPause detaches them. onStop asks before cancelling a
 * running recording, can veto leaving, and otherwise resets the buffer and queues the devices to
 * stop.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadGroup;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;
import ch.schiller.ecg.device.ms12.messages.MS12usbButtonMessage;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.dialog.CancelOngoingRecordingDialog;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.leadconfig.DefaultLeadConfig;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.acquire.QRSBeeper;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.recg.RecgRecordingService;
import ch.schiller.recording.recg.acquire.RecgAcquiringBuffer;
import ch.schiller.recording.rhythmecg.RhythmEcgDataController;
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
import ch.schiller.semaft.settings.ecg.RestingAndRhythmEcgDisplayFilterSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgEventSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/**
 * The running states of the resting service and the rhythm controller decide which acquire actions
 * are visible, whether device selection is disabled, whether the device start button is ignored
 * and whether screen locking is refused.
 */
public class RestingRecorderActivity extends Activity<RestingRecorderModel> {

    /**
     * Moves the device callbacks from the old ECG device to the new one when the DataDevices
     * device changes; added in onResume and removed in onPause.
     */
    private final SwitchDeviceEventListener switchDeviceEventListener = new SwitchDeviceEventListener();
    /**
     * Installed as the event callback of the current ECG device, so a start-button message from
     * the device can trigger a resting recording.
     */
    private final MS12UsbStartButtonListener deviceEventListener = new MS12UsbStartButtonListener();
    /**
     * Held in a field so that the instance added in onResume is the same one removed in onPause; a
     * fresh lambda would never be found for removal.
     */
    private final ChangeListener<ELeadConfiguration> leadConfigListener = (obs, oldValue, newValue) -> leadConfigChanged();
    private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();
    /**
     * Registered with ServiceLookup in onStart and removed in onStop, so it only vetoes locking
     * while the activity is started.
     */
    private final LockPreventer lockPreventer = new LockPreventer();
    /**
     * Handed to DeviceManager in onResume and replaced by null in onPause.
     */
    private RestingEcgDeviceChangeListener deviceChangeListener;
    /**
     * Shared by the resting recording service and the DataDevices storage listeners; it is reset
     * in onStop.
     */
    private RecgAcquiringBuffer acquireBuffer;
    private RecgRecordingService recgRecordingService;
    private RhythmEcgDataController rhythmRecordingController;
    private DisplayFilterAction displayFilterAction;
    private AcquireRestingEcgAction acquireRecgAction;
    private AcquireRhythmEcgAction acquireRhythmAction;
    private DetectPmAction detectPmAction;
    private ToggleQRSBeepAction toggleQRSBeepAction;
    /**
     * Passed to the device as its pacemaker-protection callback; it updates detectPmAction through
     * Platform.runLater so the action is changed on the JavaFX application thread.
     */
    private Consumer<Boolean> onPMStateChange;
    private QRSBeeper qrsBeeper;
    private RestingEcgRecorderHookupView hookupView;

    public RestingRecorderActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.RESTING_ECG), ERecorderActivities.RestingRecorder);
    }

    @Override
    public void onCreate(RestingRecorderModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);

        final RestingRecorderInfo node = new RestingRecorderInfo(getDataModel());
        infoNode.set(node);
        register(node);

        // Must exist before the resting recording service takes it below and before onStart
        // registers it as a storage listener.
        acquireBuffer = new RecgAcquiringBuffer();

        // now the recording controller
        rhythmRecordingController = new RhythmEcgDataController();
        // Bidirectional, so an NIBP event set on the controller or on the model shows on both.
        rhythmRecordingController.nibpEventProperty().bindBidirectional(dataModel.nibpEventProperty());
        recgRecordingService = new RecgRecordingService(dataModel.getRestingEcgModel(), acquireBuffer);
        bindWhenDisplayed(recgRecordingService.useAutomaticInterpretationProperty(), InterpretationSettings.USE_AUTOMATIC_INTERPRETATION);
        // Needs both the resting service and the rhythm controller, so it must follow their
        // creation.
        deviceChangeListener = new RestingEcgDeviceChangeListener(recgRecordingService, rhythmRecordingController);

        // Created before initializeActions, which binds the beeper's active state to the QRS beep
        // toggle.
        qrsBeeper = new QRSBeeper();

        // get the global settings
        bindWhenStarted(getDataModel().powerlineFilterProperty(), DataDevices.getInstance().powerlineFilterProperty());
        bindBidirectionalWhenDisplayed(DataDevices.getInstance().displayFilterProperty(), dataModel.displayFilterProperty());
        bindBidirectionalWhenStarted(getDataModel().activeLeadConfigurationProperty(), DataDevices.getInstance().fxLeadConfigurationProperty());

        // Views come first because createHeader needs the service and controller built above, and
        // setInitialValuesFromSetting later relies on hookupView and displayFilterAction existing.
        initializeViews();
        initializeActions();
    }

    private void initializeViews() {
        activityViews.add(new RecordingDetailAcquireView(getNavigator(), ERestingRecorderViews.RecordingDetail, getDataModel(), getDataModel().getVisits()));

        // Kept in a field because updateLayout and setInitialValuesFromSetting set its properties
        // directly.
        hookupView = new RestingEcgRecorderHookupView(ERestingRecorderViews.HookupView, getNavigator(), createHeader());
        // Same mapping as updateLayout: a 9-lead group gives _6_3 and a 12-lead group gives _2x6.
        bindWhenDisplayed(hookupView.layoutProperty(), createLayoutBinding(EViewLayout._6_3, EViewLayout._2x6));
        bindWhenDisplayed(hookupView.amplitudeProperty(), getDataModel().amplitudeProperty());
        bindWhenDisplayed(hookupView.speedProperty(), getDataModel().speedProperty());
        activityViews.add(hookupView);

        RecorderView recorder1xView = new RecorderView(ERestingRecorderViews.Recording1xView, getNavigator(), createHeader(), getDataModel(), false);
        bindWhenDisplayed(recorder1xView.layoutProperty(), createLayoutBinding(EViewLayout._1x9, EViewLayout._1x12));
        bindWhenDisplayed(recorder1xView.amplitudeProperty(), getDataModel().amplitudeProperty());
        bindWhenDisplayed(recorder1xView.speedProperty(), getDataModel().speedProperty());
        activityViews.add(recorder1xView);

        RecorderView recorder2xView = new RecorderView(ERestingRecorderViews.Recording2xView, getNavigator(), createHeader(), getDataModel(), false);
        bindWhenDisplayed(recorder2xView.layoutProperty(), createLayoutBinding(EViewLayout._6_3, EViewLayout._2x6));
        bindWhenDisplayed(recorder2xView.amplitudeProperty(), getDataModel().amplitudeProperty());
        bindWhenDisplayed(recorder2xView.speedProperty(), getDataModel().speedProperty());
        activityViews.add(recorder2xView);

        RecorderView recorder4xView = new RecorderView(ERestingRecorderViews.Recording4xView, getNavigator(), createHeader(), getDataModel(), true);
        bindWhenDisplayed(recorder4xView.layoutProperty(), createLayoutBinding(EViewLayout._3x3, EViewLayout._4x3));
        bindWhenDisplayed(recorder4xView.amplitudeProperty(), getDataModel().amplitudeProperty());
        bindWhenDisplayed(recorder4xView.speedProperty(), getDataModel().speedProperty());
        activityViews.add(recorder4xView);

        RecorderView recorder1x3View = new RecorderView(ERestingRecorderViews.Recording1x3View, getNavigator(), createHeader(), getDataModel(), false);
        // Fixed layout with no binding, so this view does not follow the lead group.
        recorder1x3View.layoutProperty().set(EViewLayout._1x3);
        bindWhenDisplayed(recorder1x3View.amplitudeProperty(), getDataModel().amplitudeProperty());
        bindWhenDisplayed(recorder1x3View.speedProperty(), getDataModel().speedProperty());
        activityViews.add(recorder1x3View);
    }

    /**
     * Recomputed whenever activeLeadConfigurationProperty changes, its only dependency; for
     * example in the 4x view a configuration in LeadGroup_12 yields _4x3, and a LeadGroup_09 one
     * yields _3x3.
     */
    private ObjectBinding<EViewLayout> createLayoutBinding(EViewLayout layout9Lead, EViewLayout layout12Lead) {
        return Bindings.createObjectBinding(() -> {
            ELeadConfiguration leadConfig = getDataModel().activeLeadConfigurationProperty().get();
            // A missing configuration maps to Undefined instead of calling getLeadGroup on null.
            if (leadConfig == null) {
                return EViewLayout.Undefined;
            }
            switch (leadConfig.getLeadGroup()) {
                case LeadGroup_09:
                    return layout9Lead;
                case LeadGroup_12:
                    return layout12Lead;
                default:
                    return EViewLayout.Undefined;
            }
        }, getDataModel().activeLeadConfigurationProperty());
    }

    /**
     * Each call builds a new header, so every recorder view gets its own instance with its own
     * bindings.
     */
    private RestingRecorderHeader createHeader() {
        RestingRecorderHeader header = new RestingRecorderHeader(recgRecordingService, rhythmRecordingController);
        register(header);
        // A lead configuration chosen in any header goes to the model and from there, through the
        // binding made in onCreate, to DataDevices.
        bindBidirectionalWhenStarted(header.leadConfigurationProperty(), getDataModel().activeLeadConfigurationProperty());
        bindWhenDisplayed(header.interpretationAlgorithmProperty(), getDataModel().interpretationAlgorithmProperty());
        bindBidirectionalWhenDisplayed(header.nibpEventProperty(), getDataModel().nibpEventProperty());
        return header;
    }

    private void initializeActions() {
        // record action
        acquireRecgAction = new AcquireRestingEcgAction(recgRecordingService, getDataModel(), getNavigator());
        bindWhenDisplayed(acquireRecgAction.recordingRunningProperty(), recgRecordingService.runningProperty());

        // rhythm action
        acquireRhythmAction = new AcquireRhythmEcgAction(rhythmRecordingController, getDataModel(), getNavigator());
        register(acquireRhythmAction);

        // display filter
        displayFilterAction = new DisplayFilterAction();
        bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());

        // select ecg device
        final SelectRecgEcgDeviceAction selectEcgDeviceAction = new SelectRecgEcgDeviceAction();
        // Switching device is blocked while either the resting or the rhythm recording runs.
        bindWhenDisplayed(selectEcgDeviceAction.disabledProperty(), recgRecordingService.runningProperty().or(rhythmRecordingController.runningProperty()));

        // Events entered by the user are stored through addManualEvent; the rhythm duration is
        // passed alongside.
        ManualEventAction manualEventAction = new ManualEventAction(this::addManualEvent, rhythmRecordingController.durationProperty());
        bindContentWhenDisplayed(manualEventAction.predefinedEventTextsProperty(), RhythmEcgEventSettings.MANUAL_EVENTS.getItemsProperty());

        activityActions.add(displayFilterAction);
        activityActions.add(acquireRecgAction);
        activityActions.add(acquireRhythmAction);
        activityActions.add(selectEcgDeviceAction);
        activityActions.add(manualEventAction);

        detectPmAction = new DetectPmAction();
        // Wraps the update in Platform.runLater so a device callback on another thread only
        // touches the action on the JavaFX thread.
        onPMStateChange = newState -> Platform.runLater(() -> detectPmAction.setActive(newState));
        activityActions.add(detectPmAction);

        // set up etm sport action
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ETMSport)) {
            EtmSportAction etmSportAction = new EtmSportAction();
            bindBidirectionalWhenDisplayed(etmSportAction.interpretationAlgorithmProperty(), getDataModel().interpretationAlgorithmProperty());
            bindWhenDisplayed(etmSportAction.visibleProperty(), createAcquireRecgVisibleBinding());
            bindWhenDisplayed(etmSportAction.disabledProperty(), DataDevices.getInstance().fxEcgDeviceProperty().isNull().or(recgRecordingService.runningProperty()).or(ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.ETMSport).not()));
            activityActions.add(etmSportAction);
        }

        activityActions.add(new BackAction(getNavigator(), true));

        // Manual events can only be entered while a rhythm recording runs.
        bindWhenDisplayed(manualEventAction.visibleProperty(), rhythmRecordingController.runningProperty());
        bindWhenDisplayed(acquireRecgAction.visibleProperty(), createAcquireRecgVisibleBinding());
        bindWhenDisplayed(acquireRecgAction.disabledProperty(), DataDevices.getInstance().fxEcgDeviceProperty().isNull());
        // Rhythm recording is disabled without a device or with any interpretation algorithm other
        // than Normal, for example Athlete.
        bindWhenDisplayed(acquireRhythmAction.visibleProperty(), createAcquireRhythmVisibleBinding());
        bindWhenDisplayed(acquireRhythmAction.disabledProperty(),
                DataDevices.getInstance().fxEcgDeviceProperty().isNull()
                        .or(getDataModel().interpretationAlgorithmProperty().isNotEqualTo(EInterpretationAlgorithm.Normal)));
        bindWhenDisplayed(detectPmAction.disabledProperty(), DataDevices.getInstance().fxEcgDeviceProperty().isNull());

        toggleQRSBeepAction = new ToggleQRSBeepAction();
        // The beeper's active state follows the toggle action.
        bindWhenDisplayed(qrsBeeper.activeProperty(), toggleQRSBeepAction.activeProperty());
        activityActions.add(toggleQRSBeepAction);
    }

    /**
     * Event lists in the model are immutable, so a mutable copy is extended with the event and an
     * immutable copy replaces the property value.
     */
    private void addManualEvent(StringEvent event) {
        IMutableEventList mutableEvents = getDataModel().getRhythmEcgModel().latestEventListProperty().get().cloneMutable();
        mutableEvents.add(event);
        getDataModel().getRhythmEcgModel().latestEventListProperty().set(mutableEvents.cloneImmutable());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Settings are applied before any device is started below.
        setInitialValuesFromSetting();
        DataDevices.getInstance().addStorageListener(acquireBuffer);
        // With no stored device id the lookup gets null, and a null device skips starting
        // entirely.
        String settingUniqueId = EcgSettings.ECG_DEVICE_ID.get() == null ? null : EcgSettings.ECG_DEVICE_ID.get().getUniqueId();
        IEcgDevice device = ServiceLookup.lookup(DeviceManager.class).getDeviceForUniqueId(settingUniqueId);
        if (device != null) {
            // The lead configuration is set before startRecg so the device starts with the default
            // for the current algorithm.
            DataDevices.getInstance().fxLeadConfigurationProperty().set(getDefaultLeadConfig());
            ServiceLookup.lookup(DeviceManager.class).startRecg(device);
        }
        ServiceLookup.add(lockPreventer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Active only when the patient's pacemaker state is Yes; any other value leaves detection
        // off.
        detectPmAction.setActive(getDataModel().patientPacemakerProperty().get() == EPacemaker.Yes);
        // Unlocks the work item and moves its job into the recording state.
        getDataModel().workitemStateLockedProperty().set(false);
        stateSupport.switchToStateRecording(getDataModel().jobIdProperty().get());
        DataDevices.getInstance().fxEcgDeviceProperty().addListener(switchDeviceEventListener);
        DataDevices.getInstance().fxLeadConfigurationProperty().addListener(leadConfigListener);
        ServiceLookup.lookup(DeviceManager.class).setDeviceChangeListener(deviceChangeListener);
        // Without a current device nothing is attached here; SwitchDeviceEventListener attaches
        // callbacks once a device appears.
        if (DataDevices.getInstance().getEcgDevice() != null) {
            DataDevices.getInstance().getEcgDevice().setEventCallback(deviceEventListener);
            DataDevices.getInstance().getEcgDevice().setOnPaceMakerProtectionStateChange(onPMStateChange);
        }
        DataDevices.getInstance().addVisualisationListener(qrsBeeper);
        // Applied now because the lead-config listener only fires on changes made after it was
        // added.
        updateLayout();
        leadConfigChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataDevices.getInstance().fxEcgDeviceProperty().removeListener(switchDeviceEventListener);
        DataDevices.getInstance().fxLeadConfigurationProperty().removeListener(leadConfigListener);
        ServiceLookup.lookup(DeviceManager.class).setDeviceChangeListener(null);
        if (DataDevices.getInstance().getEcgDevice() != null) {
            DataDevices.getInstance().getEcgDevice().setEventCallback(null);
            DataDevices.getInstance().getEcgDevice().setOnPaceMakerProtectionStateChange(null);
        }
        // Turning the toggle off also silences the beeper through its binding, so a resumed
        // activity starts with beeps off.
        toggleQRSBeepAction.setActive(false);
        DataDevices.getInstance().removeVisualisationListener(qrsBeeper);
        qrsBeeper.stop();
    }

    @Override
    protected boolean onStop() {
        // Either kind of recording still running needs the user's consent before the activity may
        // stop.
        if (recgRecordingService.isRunning() || rhythmRecordingController.runningProperty().get()) {
            if (!cancelOngoingRecording()) {
                // the user doesn't want to cancel the recording, so don't proceed.
                return false;
            }
            // Unlocking before cancelling lets the check below return the work item to the
            // to-record state.
            getDataModel().workitemStateLockedProperty().set(false);
            recgRecordingService.cancel();
            rhythmRecordingController.cancelRecording();
        }
        // Locking is allowed again once the activity stops.
        ServiceLookup.remove(lockPreventer);

        // A locked work item keeps its state; only an unlocked one goes back to to-record with the
        // current sync state.
        if (!getDataModel().workitemStateLockedProperty().get()) {
            stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
        }
        // Buffer cleanup happens inline, while stopping the devices is queued on the sequential
        // task scheduler instead of running here.
        acquireBuffer.resetBuffer();
        DataDevices.getInstance().removeStorageListener(acquireBuffer);
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StopDevicesTask());
        return super.onStop();
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return RestingRecorderLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return RestingRecorderLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * Sets the hookup view layout directly from the current lead group; a null configuration is
     * treated as LeadGroup_NoLeads and gives Undefined.
     */
    private void updateLayout() {
        final ELeadConfiguration leadConfig = getDataModel().activeLeadConfigurationProperty().get();
        ELeadGroup leadGroup = leadConfig != null ? leadConfig.getLeadGroup() : ELeadGroup.LeadGroup_NoLeads;
        switch (leadGroup) {
            case LeadGroup_09:
                hookupView.layoutProperty().set(EViewLayout._6_3);
                break;
            case LeadGroup_12:
                hookupView.layoutProperty().set(EViewLayout._2x6);
                break;
            default:
                hookupView.layoutProperty().set(EViewLayout.Undefined);
        }
    }

    /**
     * Finds the first rhythm lead for the DataDevices lead configuration under the configured lead
     * order, stores it in the model, then re-sends the pacemaker action's active state to the
     * current device if there is one.
     */
    private void leadConfigChanged() {
        boolean paceMakerActive = detectPmAction.isActive();
        ELeadConfiguration leadConfiguration = DataDevices.getInstance().fxLeadConfigurationProperty().get();
        ISignal rhythm1Lead = EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(leadConfiguration, EcgGeneralSettings.LEAD_ORDER.get());
        getDataModel().rhythmLead1Property().set(rhythm1Lead);
        if (DataDevices.getInstance().getEcgDevice() != null) {
            DataDevices.getInstance().getEcgDevice().setPaceMakerProtectionState(paceMakerActive);
        }
    }

    /**
     * Visible while no rhythm recording runs and the allowed type is Unknown or RestingECG; an
     * allowed type of RestingRhythm hides it.
     */
    private BooleanBinding createAcquireRecgVisibleBinding() {
        return rhythmRecordingController.runningProperty().not().and(getDataModel().allowedRecordingTypeProperty().isEqualTo(ERecordingType.Unknown).or(getDataModel().allowedRecordingTypeProperty().isEqualTo(ERecordingType.RestingECG)));
    }

    /**
     * Mirror of the resting binding: hidden while a resting recording runs or when only RestingECG
     * is allowed, so at most one of the two acquire actions shows during a recording.
     */
    private BooleanBinding createAcquireRhythmVisibleBinding() {
        return recgRecordingService.runningProperty().not().and(getDataModel().allowedRecordingTypeProperty().isEqualTo(ERecordingType.Unknown).or(getDataModel().allowedRecordingTypeProperty().isEqualTo(ERecordingType.RestingRhythm)));
    }

    /**
     * Shows a modal dialog; only a button with OK_DONE data counts as consent, and closing it
     * without an answer returns false.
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

    /**
     * Amplitude and speed start from the rhythm values of the resting scale settings on every
     * start, overriding earlier values.
     */
    private void setInitialValuesFromSetting() {
        hookupView.codingSchemaProperty().set(EcgGeneralSettings.ELECTRODE_CODING.get());
        hookupView.leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());

        getDataModel().amplitudeProperty().set(RestingEcgScaleSettings.RHYTHM_AMPLITUDE.get());
        getDataModel().speedProperty().set(RestingEcgScaleSettings.RHYTHM_SPEED.get());
        getDataModel().displayFilterProperty().set(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTER.get());
        // setAll replaces the whole filter list rather than appending to it.
        displayFilterAction.getAvailableFilters().setAll(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTERS);
    }

    /**
     * Athlete and Athlete2017 always use Standard12; any other algorithm takes the configured
     * default resting lead configuration.
     */
    private ELeadConfiguration getDefaultLeadConfig() {
        if (getDataModel().interpretationAlgorithmProperty().get() == EInterpretationAlgorithm.Athlete ||
                getDataModel().interpretationAlgorithmProperty().get() == EInterpretationAlgorithm.Athlete2017) {
            return ELeadConfiguration.Standard12;
        }
        return EcgGeneralSettings.DEFAULT_RESTING_LEAD_CONFIG.get();
    }

    /**
     * Selecting the current device again does nothing; otherwise the default lead configuration is
     * set, the device is started and its id is saved so onStart finds it next time.
     */
    private class SelectRecgEcgDeviceAction extends SelectEcgDeviceAction {
        @Override
        protected void selectDevice(IEcgDevice ecgDevice) {
            if (DataDevices.getInstance().getEcgDevice() == ecgDevice) {
                return;
            }
            DataDevices.getInstance().fxLeadConfigurationProperty().set(getDefaultLeadConfig());
            ServiceLookup.lookup(DeviceManager.class).startRecg(ecgDevice);
            EcgSettings.ECG_DEVICE_ID.set(new XMLDeviceIdentification(ecgDevice.getDeviceId().getDeviceType(), ecgDevice.getDeviceId().getUniqueId()));
        }
    }

    /**
     * The message is handled on the JavaFX thread; an MS12 button message triggers a resting
     * recording, as if the acquire action had been fired, unless a recording already runs or the
     * rhythm dialog is shown.
     */
    private class MS12UsbStartButtonListener implements IMessageCallback {
        @Override
        public void messageReceived(IMessage message) {
            Platform.runLater(() -> {
                if (Objects.equals(MS12usbButtonMessage.MESSAGE_TYPE, message.getMessageType())) {
                    if (recgRecordingService.isRunning() || rhythmRecordingController.isRunning() || acquireRhythmAction.isDialogShown()) {
                        return;
                    }
                    acquireRecgAction.handle(null);
                }
            });
        }
    }

    /**
     * The old device loses its callbacks and the new one gets both callbacks; the pacemaker action
     * is only shown for devices that support pacemaker protection changes.
     */
    private class SwitchDeviceEventListener implements ChangeListener<IEcgDevice> {
        @Override
        public void changed(ObservableValue<? extends IEcgDevice> observable, IEcgDevice oldValue, IEcgDevice newValue) {
            if (oldValue != null) {
                oldValue.setEventCallback(null);
                oldValue.setOnPaceMakerProtectionStateChange(null);
            }
            if (newValue != null) {
                detectPmAction.setVisible(newValue.supportPaceMakerProtectionStateChange());
                newValue.setEventCallback(deviceEventListener);
                newValue.setOnPaceMakerProtectionStateChange(onPMStateChange);
            }
        }
    }

    // the recorder activity prevents the locks when a recording is running.
    private final class LockPreventer extends SecurityAdapter {

        /**
         * Refuses locking while a resting or rhythm recording is running.
         */
        @Override
        public boolean onCanLock(String principal) {
            return !recgRecordingService.runningProperty().get() && !rhythmRecordingController.isRunning();
        }
    }
}

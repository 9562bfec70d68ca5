/*
 * Worklist activity for starting recordings. On create it builds a patient info node, one start
 * action per licensed recorder option, a fetch action and a cancel action, and binds them to the
 * model's selected work item. The view receives start, which sends the selected item to the start
 * action matching its recording type. One fetch service is shared by the fetch action and the
 * view; it is cancelled on pause and its failures are logged.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderAction;
import ch.schiller.semaft.activity.patient.searchpatient.StartExerciseRecorderAction;
import ch.schiller.semaft.activity.patient.searchpatient.StartRestingRecorderAction;
import ch.schiller.semaft.activity.patient.searchpatient.StartSpirometryRecorderAction;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorklistRecorderActivity extends Activity<WorklistRecorderModel> {
    private static final Logger LOG = LoggerFactory.getLogger(WorklistRecorderActivity.class);

    /**
     * Lives as long as the activity and is shared by FetchWorklistAction and WorklistRecorderView,
     * so both see the same running state.
     */
    private final FetchWorkitemService fetchWorkitemService = new FetchWorkitemService();
    /**
     * These stay null when the license lacks the option, which is why start checks each one for
     * null.
     */
    private ExternalRecorderAction externalRecorderAction;
    private StartRestingRecorderAction startRestingRecorderAction;
    private StartExerciseRecorderAction startExerciseRecorderAction;
    private StartSpirometryRecorderAction startSpirometryRecorderAction;

    public WorklistRecorderActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.TASKS), EInitialActivity.WorklistSearch);

        // Set once here, it logs failures such as the IllegalStateException thrown outside SDS
        // mode or without NETWORK.
        fetchWorkitemService.setOnFailed(e -> LOG.error("Error syncing worklist.", fetchWorkitemService.getException()));
    }

    @Override
    public void onCreate(WorklistRecorderModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);

        PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel);
        // Shows the patient info only while a work item is selected.
        bindWhenDisplayed(patientInfoNode.visibleProperty(),
                          getDataModel().selectedWorkitemProperty().isNotNull());
        register(patientInfoNode);
        infoNode.set(patientInfoNode);

        // Each option is checked on its own, so any combination of recorder actions may exist,
        // including none.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)) {
            externalRecorderAction = new ExternalRecorderAction(navigator, getDataModel().getWorkitems());
            register(externalRecorderAction);
            bindWhenDisplayed(externalRecorderAction.selectedWorkItemProperty(), getDataModel().selectedWorkitemProperty());
            // Only the external recorder action feeds the model's commands.
            bindWhenDisplayed(getDataModel().commandsProperty(), externalRecorderAction.commandsProperty());
            activityActions.add(externalRecorderAction);
        }
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
            startRestingRecorderAction = new StartRestingRecorderAction(navigator, dataModel.getWorkitems());
            register(startRestingRecorderAction);
            bindWhenDisplayed(startRestingRecorderAction.selectedWorkItemProperty(), getDataModel().selectedWorkitemProperty());
            activityActions.add(startRestingRecorderAction);
        }
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            startExerciseRecorderAction = new StartExerciseRecorderAction(navigator, dataModel);
            register(startExerciseRecorderAction);
            bindWhenDisplayed(startExerciseRecorderAction.selectedWorkItemProperty(), getDataModel().selectedWorkitemProperty());
            activityActions.add(startExerciseRecorderAction);
        }
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            startSpirometryRecorderAction = new StartSpirometryRecorderAction(navigator, dataModel);
            register(startSpirometryRecorderAction);
            // The model's spirometry pre-data is taken from this action.
            bindWhenDisplayed(getDataModel().spirometryPreDataProperty(), startSpirometryRecorderAction.preData());
            bindWhenDisplayed(startSpirometryRecorderAction.selectedWorkItemProperty(), getDataModel().selectedWorkitemProperty());
            activityActions.add(startSpirometryRecorderAction);
        }

        FetchWorklistAction fetchWorklistAction = new FetchWorklistAction(fetchWorkitemService);
        // Fetch is disabled while the server is unavailable, on top of the service's own SDS and
        // NETWORK check.
        bindWhenDisplayed(fetchWorklistAction.disabledProperty(),
                          ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
        activityActions.add(fetchWorklistAction);

        CancelWorkitemAction cancelWorkitemAction = new CancelWorkitemAction();
        bindWhenDisplayed(cancelWorkitemAction.selectedWorkItemProperty(), getDataModel().selectedWorkitemProperty());
        // The binding is recomputed only when the selected work item property changes, not when
        // the state inside the selected object changes.
        bindWhenDisplayed(cancelWorkitemAction.disabledProperty(), Bindings.createBooleanBinding(this::isCancelWorkitemDisabled,
                                                                                        getDataModel().selectedWorkitemProperty()));
        activityActions.add(cancelWorkitemAction);

        // The view gets start wrapped in an Action, so it can trigger a recording for the selected
        // item.
        activityViews.add(new WorklistRecorderView(fetchWorkitemService, dataModel, navigator, new Action(this::start)));
    }

    private void start(ActionEvent event) {
        final WorkItem workitem = getDataModel().selectedWorkitemProperty().get();
        if (workitem == null) {
            return;
        }
        // The switch picks an action by recording type. For example, a RestingRhythm item goes to
        // the resting recorder, and nothing happens if that action is missing or disabled. A null
        // recording type throws a NullPointerException here.
        switch (workitem.getRecordingType()) {
        case RestingECG:
        case RestingRhythm:
            if (startRestingRecorderAction != null && !startRestingRecorderAction.isDisabled()) {
                startRestingRecorderAction.handle(event);
            }
            break;
        case ExerciseECG:
            if (startExerciseRecorderAction != null && !startExerciseRecorderAction.isDisabled()) {
                startExerciseRecorderAction.handle(event);
            }
            break;
        case Spirometry:
            if (startSpirometryRecorderAction != null && !startSpirometryRecorderAction.isDisabled()) {
                startSpirometryRecorderAction.handle(event);
            }
            break;
        case Unknown:
            // do nothing
            break;
        // Every type not listed above goes to the external recorder action, if it exists and is
        // enabled.
        default:
            if (externalRecorderAction != null && !externalRecorderAction.isDisabled()) {
                externalRecorderAction.handle(event);
            }
            break;
        }
    }

    /**
     * True when nothing is selected or the selected item is already Canceled.
     */
    private boolean isCancelWorkitemDisabled() {
        return getDataModel().selectedWorkitemProperty().get() == null ||
               getDataModel().selectedWorkitemProperty().get().getState() == EWorkItemState.Canceled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a running sync when the activity is paused. Nothing here starts it again on
        // resume.
        fetchWorkitemService.cancel();
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return WorklistRecorderLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return WorklistRecorderLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }
}

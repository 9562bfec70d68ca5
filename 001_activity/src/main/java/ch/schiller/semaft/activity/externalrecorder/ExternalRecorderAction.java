/*
 * Offers a navigation action that starts an external recorder, either for a selected work item or
 * for a selected patient with an optional predefined visit. Callers fill the selection properties.
 * onResume loads the configured recorders and binds the disabled state, and onPause unbinds it. A
 * click picks the recording type: the work item's own type, the only recorder available, or one
 * the user chooses in a dialog. The command list from ExternalRecorderUtils is then published in
 * commandsProperty before navigating to the ExternalRecorder activity.
 */
package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.PatientVisitLoader;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class ExternalRecorderAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "ExternalRecorderAction";

    /**
     * Refilled on every resume; while it is empty the disable binding keeps the action disabled.
     */
    private final ObservableList<ERecordingType> availableRecorders = FXCollections.observableArrayList();

    private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>();

    private final ObjectProperty<Visit> predefinedVisit = new SimpleObjectProperty<>();

    private final ObjectProperty<WorkItem> selectedWorkItem = new SimpleObjectProperty<>();

    /**
     * Exposed read-only; it is reset to null at the start of each click, so a click that yields no
     * commands leaves no stale list from an earlier launch.
     */
    private final ObjectProperty<List<String>> commands = new SimpleObjectProperty<>();

    private final Navigator navigator;

    private final ObservableList<SimplePatient> patients;

    private final ObservableList<SimpleRecording> recordings;

    private final ObservableList<WorkItem> workitems;

    public ExternalRecorderAction(Navigator navigator, ObservableList<SimplePatient> patients, ObservableList<SimpleRecording> recordings) {
        // Patient-list mode: the work item list stays null, and the patient and recording lists
        // feed the patient existence check.
        this(navigator, patients, recordings, null);
    }

    public ExternalRecorderAction(Navigator navigator, ObservableList<WorkItem> workitems) {
        // Work-item mode: patients and recordings stay null, and only the work item existence
        // check has data.
        this(navigator, null, null, workitems);
    }

    private ExternalRecorderAction(Navigator navigator, ObservableList<SimplePatient> patients, ObservableList<SimpleRecording> recordings,
            ObservableList<WorkItem> workitems) {
        super(KEY, I18N.translate(ExternalRecorderAction.class, "ExternalRecorderAction.Text"), null);
        this.navigator = navigator;
        this.patients = patients;
        this.recordings = recordings;
        this.workitems = workitems;
        setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.ISO_START));
        setEventHandler(e -> startExternal());
        this.getStyleClass().add("navigation-action");
    }

    @Override
    public void onResume() {
        availableRecorders.setAll(ExternalRecorderUtils.loadAvailableRecorders());
        // A new binding is built on each resume, so it observes the service properties looked up
        // at that moment; onPause unbinds it again.
        disabledProperty().bind(createDisableBinding());
    }

    @Override
    public void onPause() {
        disabledProperty().unbind();
    }

    public ObjectProperty<SimplePatient> selectedPatientProperty() {
        return selectedPatient;
    }

    public ObjectProperty<Visit> predefinedVisitProperty() {
        return predefinedVisit;
    }

    public ObjectProperty<WorkItem> selectedWorkItemProperty() {
        return selectedWorkItem;
    }

    public ReadOnlyObjectProperty<List<String>> commandsProperty() {
        return commands;
    }

    public void startExternal() {
        commands.set(null);
        // A work item whose recording type is Unknown is treated like no work item when choosing
        // the recorder. The private overload still launches with that work item, because it checks
        // selectedWorkItem first.
        if (selectedWorkItem.get() == null || selectedWorkItem.get().getRecordingType() == ERecordingType.Unknown) {
            if (availableRecorders.isEmpty()) {
                // The disable binding reports disabled for an empty recorder list, so this is
                // reached only if the handler runs while the action should be disabled.
                throw new IllegalStateException(
                        "Recording action cannot be active without at least one external recorder configured and enabled");
            } else if (availableRecorders.size() == 1) {
                startExternal(availableRecorders.get(0));
            } else {
                // The dialog is given the private overload as its callback, so the launch
                // continues with whichever type the user picks.
                ExternalRecorderUtils.showSelectRecorderDialog(availableRecorders, this::startExternal);
            }
        } else {
            // If the work item no longer exists according to the check, the click ends here
            // without launching or navigating.
            if (!EntityExistCheck.workitemExists(selectedWorkItem.get(), workitems)) {
                return;
            }
            startExternal(selectedWorkItem.get().getRecordingType());
        }
    }

    private void startExternal(ERecordingType recordingType) {
        // A selected work item takes precedence over a selected patient when both are set.
        if (selectedWorkItem.get() != null) {
            handleCommands(ExternalRecorderUtils.startWithWorkitem(recordingType, selectedWorkItem.get()));
        } else {
            if (selectedPatient.get() == null) {
                throw new IllegalStateException("External recorder must be started for either a patient/visit or workitem");
            }
            // The patient is reloaded with its visits by id, so the existence check and the visit
            // lookup use current data rather than the SimplePatient entry.
            Patient patient = PatientVisitLoader.loadPatientWithVisits(selectedPatient.get().getId());
            if (!EntityExistCheck.patientExists(selectedPatient.get().getId(), patient, patients, recordings)) {
                return;
            }
            Visit visit = null;
            // Without a predefined visit, visit stays null and the recorder is started for the
            // patient alone.
            if (predefinedVisit.get() != null) {
                visit = patient.getVisitByUUID(predefinedVisit.get().getId());
            }
            handleCommands(ExternalRecorderUtils.startWithPatientVisit(recordingType, patient, visit));
        }
    }

    private void handleCommands(List<String> commands) {
        // An empty list means nothing to launch: commands stays null and no navigation happens.
        if (!commands.isEmpty()) {
            // The list is published before navigating, so it is already set when the
            // ExternalRecorder activity is entered.
            this.commands.set(commands);
            navigator.navigateToActivity(ERecorderActivities.ExternalRecorder);
        }
    }

    private BooleanBinding createDisableBinding() {
        // In network mode the server availability flag is an extra dependency, so the action
        // re-evaluates when the server goes down or comes back. In local mode that service is not
        // looked up for the binding.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            return Bindings.createBooleanBinding(this::isActionDisabled, selectedWorkItem, selectedPatient, availableRecorders,
                    ServiceLookup.<ILicenseService> lookup(ILicenseService.class).optionProperty(EOption.ExternalRecorder),
                    ServiceLookup.<ObservablePrivileges> lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording),
                    ServiceLookup.<ObservableServerConnectionState> lookup(ObservableServerConnectionState.class)
                            .serverUnavailableProperty());
        } else {
            return Bindings.createBooleanBinding(this::isActionDisabled, selectedWorkItem, selectedPatient, availableRecorders,
                    ServiceLookup.<ILicenseService> lookup(ILicenseService.class).optionProperty(EOption.ExternalRecorder),
                    ServiceLookup.<ObservablePrivileges> lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording));
        }
    }

    /**
     * Recorders, the DoRecording privilege and the ExternalRecorder license option are all
     * required. Beyond that, a patient selection decides before a work item. Example: with no
     * patient and a work item in ToRecord whose type is Unknown, the result is false, so the
     * action is enabled. The same work item with a known type missing from availableRecorders
     * gives true.
     */
    private boolean isActionDisabled() {
        WorkItem workitem = selectedWorkItem.get();
        SimplePatient patient = selectedPatient.get();
        boolean hasLicense = ServiceLookup.<ILicenseService> lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder);
        boolean hasPrivilege = ServiceLookup.<ObservablePrivileges> lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording).get();
        Optional<ObservableServerConnectionState> serverConnectionState = ServiceLookup
                .lookupOptional(ObservableServerConnectionState.class);
        if (!availableRecorders.isEmpty() && hasPrivilege && hasLicense) {
            if (patient != null) {
                // while the server is unavailable, only locally stored patients can be recorded
                if (serverConnectionState.isPresent() && serverConnectionState.get().serverUnavailableProperty().get()) {
                    // While the server is unavailable, the action is enabled only if the local
                    // patient service finds the patient by id.
                    return SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).getPatientByUID(patient.getId()) == null;
                }
                return false;
            } else if (workitem != null) {
                // Only work items in state ToRecord can be recorded; any other state disables the
                // action.
                if (workitem.getState() != EWorkItemState.ToRecord) {
                    return true;
                } else {
                    return workitem.getRecordingType() != ERecordingType.Unknown
                            && !availableRecorders.contains(workitem.getRecordingType());
                }
            }
            // Neither a patient nor a work item is selected, so there is nothing to record for.
            return true;
        }
        return true;
    }
}

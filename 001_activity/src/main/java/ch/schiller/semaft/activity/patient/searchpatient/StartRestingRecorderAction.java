/*
 * Opens the resting ECG recorder from either a patient list or a work-item list; the public
 * constructor used decides which event handler is wired. The patient handler reloads the patient
 * with its visits, checks it still exists, hands it to the caller's consumer and navigates. The
 * work-item handler only checks that the item still exists before navigating. While resumed, the
 * action's disabled state is bound to the selections, the recording privilege, the resting license
 * option and, on networked setups, the server connection state.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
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

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

public final class StartRestingRecorderAction extends ActivityAction implements ILifecycleComponent {

    /**
     * Passed to the superclass as the action's key, alongside the translated label.
     */
    public static final String KEY = "StartRestingRecorderAction";

    private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>();
    private final ObjectProperty<WorkItem> selectedWorkItem = new SimpleObjectProperty<>();

    /**
     * The supplied patient list is used only for the existence check. The consumer receives the
     * loaded patient before navigation, so the caller can store it where the recorder expects it.
     */
    public StartRestingRecorderAction(final Navigator navigator, final ObservableList<SimplePatient> patients, Consumer<Patient> patientConsumer) {
        this();

        setEventHandler(e -> {
            // Reads the selected patient's id without a null check, so a patient must be selected
            // whenever this handler fires.
            final Patient patient = PatientVisitLoader.loadPatientWithVisits(selectedPatient.get().getId());
            if (!EntityExistCheck.patientExists(selectedPatient.get().getId(), patient, patients, null)) {

                return;
            }
            // Reached only when the existence check passed; a missing patient aborts before the
            // consumer is called.
            patientConsumer.accept(patient);
            navigator.navigateToActivity(ERecorderActivities.RestingRecorder);
        });
    }

    /**
     * Unlike the exercise action, this variant asks for no ergometer type and no missing patient
     * data; it only validates the selection.
     */
    public StartRestingRecorderAction(final Navigator navigator, final ObservableList<WorkItem> workItems) {
        this();

        setEventHandler(e -> {
            if (!EntityExistCheck.workitemExists(selectedWorkItem.get(), workItems)) {

                return;
            }
            navigator.navigateToActivity(ERecorderActivities.RestingRecorder);
        });
    }

    /**
     * Shared setup for both variants: key, label, resting ECG icon and the CSS style class.
     */
    private StartRestingRecorderAction() {
        super(KEY, I18N.translate(StartRestingRecorderAction.class, "StartRestingRecorderAction.Text"), null);

        setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.ECG_RECORDER));

        getStyleClass().add("navigation-restingecg-action");
    }

    @Override
    public void onResume() {
        // A fresh binding is built on every resume, so the lookups and the NETWORK setting are
        // read at that moment; onPause unbinds it again.
        disabledProperty().bind(createDisableBinding());
    }

    @Override
    public void onPause() {
        disabledProperty().unbind();
    }

    private BooleanBinding createDisableBinding() {
        // Only networked setups add the server-unavailable property as a dependency, so a change
        // in connection state re-evaluates the rule there.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            return Bindings.createBooleanBinding(
                this::isActionDisabled,
                selectedPatient,
                selectedWorkItem,
                ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording),
                ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.RestingRecorder),
                ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
        } else {
            return Bindings.createBooleanBinding(
                this::isActionDisabled,
                selectedPatient,
                selectedWorkItem,
                ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording),
                ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.RestingRecorder));
        }
    }

    public ObjectProperty<SimplePatient> selectedPatientProperty() {
        return selectedPatient;
    }

    public ObjectProperty<WorkItem> selectedWorkItemProperty() {
        return selectedWorkItem;
    }

    /**
     * Returns true (disabled) unless the user holds the recording privilege and the resting
     * license option. Unlike the exercise rule, no device setting is checked.
     */
    private boolean isActionDisabled() {
        final SimplePatient patient = selectedPatient.get();
        final WorkItem workitem = selectedWorkItem.get();

        final boolean hasPrivilege = ServiceLookup.lookup(ObservablePrivileges.class)
            .get(EPrivilege.DoRecording).get();
        final boolean hasLicense = ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder);

        final Optional<ObservableServerConnectionState> serverConnectionState = ServiceLookup
            .lookupOptional(ObservableServerConnectionState.class);

        if (hasPrivilege && hasLicense) {
            // A selected patient takes precedence over a work item. While the server is
            // unavailable, only patients known to the local patient service keep the action
            // enabled.
            if (patient != null) {
                // if the server is unavailable, only patients known to the local service can be recorded
                if (serverConnectionState.isPresent() && serverConnectionState.get().serverUnavailableProperty().get()) {
                    final IPatientService patientService = SemaFTServiceLocator
                        .getService(IPatientService.class, EServiceType.Local);
                    return patientService.getPatientByUID(patient.getId()) == null;
                } else {
                    return false;
                }
            } else if (workitem != null) {
                // Work items that are no longer in the ToRecord state cannot be recorded.
                if (workitem.getState() != EWorkItemState.ToRecord) {
                    return true;
                }
                // bei existierender Resting Aufzeichnung oder neuem Workitem für Ruhe-EKG immer aktivieren
                final Recording recording = ServiceLookup.lookup(DatabaseRecordingService.class).getRecordingByJobID(workitem.getJobId());
                if (recording != null) {
                    // A stored recording for the job is accepted only if it is a resting ECG or
                    // resting rhythm; any other type disables the action.
                    if (recording.getRecordingType() != ERecordingType.RestingECG && recording.getRecordingType() != ERecordingType.RestingRhythm) {
                        return true;
                    }
                }
                // Example: a ToRecord item of type RestingRhythm with no stored recording gives
                // false, so the action is enabled; type ExerciseECG gives true, so it is disabled.
                return !(workitem.getRecordingType() == ERecordingType.Unknown || workitem.getRecordingType() == ERecordingType.RestingECG || workitem.getRecordingType() == ERecordingType.RestingRhythm);
            }
            // Neither a patient nor a work item is selected.
            return true;
        } else {
            return true;
        }
    }
}

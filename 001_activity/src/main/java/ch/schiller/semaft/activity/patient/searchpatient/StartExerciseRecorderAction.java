/*
 * Opens the exercise recorder from either a patient search or a worklist; the public constructor
 * used decides which event handler is wired. When fired, the handler picks bicycle or treadmill
 * from the active device settings and checks that the selected patient or work item still exists.
 * It then asks for any missing mandatory patient fields, writes them onto the patient and
 * navigates to the recorder. While the owning screen is resumed, the disabled state is bound to
 * the two selections, the recording privilege, the exercise license option and, on networked
 * setups, the server connection state.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EGender;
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
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.recording.ui.RecorderMandatoryFieldChecker;
import ch.schiller.semaft.activity.patient.SelectErgoDeviceDialog;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.PatientVisitLoader;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.time.LocalDate;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class StartExerciseRecorderAction extends ActivityAction implements ILifecycleComponent {

    /**
     * Passed to the superclass as the action's key, alongside the translated label.
     */
    public static final String KEY = "StartExerciseRecorderAction"; //$NON-NLS-1$

    /**
     * Set from outside through selectedPatientProperty. It feeds both the disable rule and the
     * patient-search handler, which reads its id without a null check and so needs it set whenever
     * that handler fires.
     */
    private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>();
    /**
     * Set from outside through selectedWorkItemProperty. It is checked for existence in the
     * worklist handler and is one of the inputs of the disable rule.
     */
    private final ObjectProperty<WorkItem> selectedWorkItem = new SimpleObjectProperty<>();

    /**
     * Variant for the patient-search screen: the handler loads the patient by the selected id and
     * stores it in the search model before navigating.
     */
    public StartExerciseRecorderAction(Navigator navigator, final PatientSearchModel dataModel) {
        this();

        setEventHandler(e -> {
            startPatientSearchExercise(navigator, dataModel);
        });
    }

    /**
     * Variant for the worklist screen: the handler works on the model's selected work item and
     * does not set a patient on the model.
     */
    public StartExerciseRecorderAction(Navigator navigator, WorklistRecorderModel dataModel) {
        this();

        setEventHandler(e -> startWorklistExercise(navigator, dataModel));
    }

    /**
     * Shared setup for both variants: key, label, exercise ECG icon and the CSS style class.
     */
    private StartExerciseRecorderAction() {
        super(KEY, I18N.translate(StartExerciseRecorderAction.class, "StartExerciseRecorderAction.Text"), null); //$NON-NLS-1$

        setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_ECG));
        getStyleClass().add("navigation-exerciseecg-action");
    }

    private void startWorklistExercise(final Navigator navigator, final WorklistRecorderModel dataModel) {

        // exercise type
        dataModel.exerciseTypeProperty().set(getExerciseType());

        // The model's exercise type has already been overwritten at this point, so an aborted
        // start leaves it null.
        if (dataModel.exerciseTypeProperty().get() == null) {
            return;
        }

        // Returns silently if the work item is no longer among the model's work items, so nothing
        // is completed and no navigation happens.
        if (!EntityExistCheck.workitemExists(selectedWorkItem.get(), dataModel.getWorkitems())) {

            return;
        }

        // The patient comes from the model's own selected work item, not from the selectedWorkItem
        // field checked just above.
        final Patient patient = dataModel.selectedWorkitemProperty().get().getVisit().getPatient();

        // complete missing data
        completePatientWithMissingData(patient, dataModel);

        // Navigation comes last because the missing-data dialog blocks until closed, so the
        // recorder opens only after the patient has been completed.
        navigator.navigateToActivity(ERecorderActivities.ExerciseRecorder);

    }

    private void startPatientSearchExercise(final Navigator navigator, final PatientSearchModel dataModel) {

        // exercise type
        dataModel.exerciseTypeProperty().set(getExerciseType());

        if (dataModel.exerciseTypeProperty().get() == null) {
            return;
        }

        // Reloads the patient with its visits by id rather than using the lightweight search
        // entry. The existence check then compares the id, the loaded result and the model's
        // patient list.
        final Patient patient = PatientVisitLoader.loadPatientWithVisits(selectedPatient.get().getId());
        if (!EntityExistCheck.patientExists(selectedPatient.get().getId(), patient, dataModel.getPatients(), null)) {

            return;
        }

        // complete missing data
        completePatientWithMissingData(patient, dataModel);

        // The loaded and completed patient is stored in the search model before the recorder
        // activity is opened.
        dataModel.patientProperty().set(patient);
        navigator.navigateToActivity(ERecorderActivities.ExerciseRecorder);
    }

    @Override
    public void onResume() {
        // A fresh binding is built on every resume, so the service lookups and the NETWORK setting
        // are read at that moment. onPause unbinds it, so the disabled state stops tracking
        // changes while the screen is paused.
        disabledProperty().bind(createDisableBinding());
    }

    @Override
    public void onPause() {
        disabledProperty().unbind();
    }

    public ObjectProperty<SimplePatient> selectedPatientProperty() {
        return selectedPatient;
    }

    public ObjectProperty<WorkItem> selectedWorkItemProperty() {
        return selectedWorkItem;
    }

    /**
     * Maps the device settings to a type: both active shows a choice dialog, one active returns
     * its type directly, and neither returns null. For example, bicycle active and treadmill
     * inactive yields Bicycle.
     */
    private EExerciseType getExerciseType() {
        if (BicycleDeviceSettings.ACTIVE.get() && TreadmillDeviceSettings.ACTIVE.get()) {

            final SelectErgoDeviceDialog choiceDialog = new SelectErgoDeviceDialog();
            return choiceDialog.getType();
        } else if (BicycleDeviceSettings.ACTIVE.get() && !TreadmillDeviceSettings.ACTIVE.get()) {

            return EExerciseType.Bicycle;
        } else if (TreadmillDeviceSettings.ACTIVE.get() && !BicycleDeviceSettings.ACTIVE.get()) {

            return EExerciseType.Treadmill;
        }
        // Callers treat null as "do not start". isActionDisabled also disables the action when no
        // device is active.
        return null;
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
                ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.ExerciseRecorder),
                ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
        } else {
            return Bindings.createBooleanBinding(
                this::isActionDisabled,
                selectedPatient,
                selectedWorkItem,
                ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording),
                ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.ExerciseRecorder));
        }
    }

    /**
     * Returns true (disabled) unless the user holds the recording privilege and the license option
     * and at least one ergometer is active. If both a patient and a work item are set, the patient
     * rule wins.
     */
    private boolean isActionDisabled() {
        final SimplePatient patient = selectedPatient.get();
        final WorkItem workitem = selectedWorkItem.get();

        final boolean hasPrivilege = ServiceLookup.lookup(ObservablePrivileges.class)
            .get(EPrivilege.DoRecording).get();
        final boolean hasLicense = ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder);

        final Optional<ObservableServerConnectionState> serverConnectionState = ServiceLookup
            .lookupOptional(ObservableServerConnectionState.class);

        if (hasPrivilege && hasLicense) {
            if (!BicycleDeviceSettings.ACTIVE.get() && !TreadmillDeviceSettings.ACTIVE.get()) {
                return true;
            }

            // A patient is always enabled while the server is reachable or no connection-state
            // service is registered. While the server is down, the patient must be known to the
            // local patient service.
            if (patient != null) {
                // if the server is unavailable, only patients known to the local service can be recorded
                if (serverConnectionState.isPresent() && serverConnectionState.get().serverUnavailableProperty().get()) {
                    final IPatientService patientService = SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local);
                    return patientService.getPatientByUID(patient.getId()) == null;
                } else {
                    return false;
                }
            } else if (workitem != null) {
                // Only work items still in the ToRecord state can start a recording.
                if (workitem.getState() != EWorkItemState.ToRecord) {
                    return true;
                }
                // an existing recording of another type disables; unknown or exercise work items enable
                final Recording recording = ServiceLookup.lookup(DatabaseRecordingService.class).getRecordingByJobID(workitem.getJobId());
                // A recording already stored under the work item's job id must be an exercise ECG;
                // any other type disables the action.
                if (recording != null) {
                    if (recording.getRecordingType() != ERecordingType.ExerciseECG) {
                        return true;
                    }
                }

                // Example: a ToRecord item with no stored recording and type Unknown gives false,
                // so the action is enabled; the same item with type RestingECG gives true, so it
                // is disabled.
                return !(workitem.getRecordingType() == ERecordingType.Unknown || workitem.getRecordingType() == ERecordingType.ExerciseECG);
            }
            // Neither a patient nor a work item is selected.
            return true;

        }
        return true; // disabled without privilege or license
    }

    /**
     * Completes a patient with missing data. This data is added to the existing ones.
     * 
     * @param patient
     *            the patient to fill the values
     * @param dataModel
     *            the model to check for missing mandatory data
     */
    private void completePatientWithMissingData(final Patient patient, final IPatientModel dataModel) {
        // Only the fields the dialog returned are written; existing patient values for other
        // fields stay untouched.
        final Map<EMandatoryRecordingField, Object> missingPatientData = showPatientDataIncompleteDialog(dataModel);

        if (missingPatientData.containsKey(EMandatoryRecordingField.Gender)) {
            // The casts assume the dialog stores a gender, LocalDate or Integer under these keys;
            // a different value type would throw ClassCastException here.
            patient.setGender((EGender)missingPatientData.get(EMandatoryRecordingField.Gender));
        }
        if (missingPatientData.containsKey(EMandatoryRecordingField.DateOfBirth)) {
            patient.setBirthdate((LocalDate)missingPatientData.get(EMandatoryRecordingField.DateOfBirth));
        }
        if (missingPatientData.containsKey(EMandatoryRecordingField.Height)) {
            patient.setHeight((Integer)missingPatientData.get(EMandatoryRecordingField.Height));
        }
        if (missingPatientData.containsKey(EMandatoryRecordingField.Weight)) {
            patient.setWeight((Integer)missingPatientData.get(EMandatoryRecordingField.Weight));
        }
    }

    /**
     * Asks for all mandatory fields with missing data before starting the tool.
     * 
     * @param dataModel
     *            the model of the last activity to ask for the missing data.
     * @return A mapping from all missing mandatory fields to their set value
     */
    private Map<EMandatoryRecordingField, Object> showPatientDataIncompleteDialog(final IPatientModel dataModel) {
        final RecorderMandatoryFieldChecker checker = new RecorderMandatoryFieldChecker();
        // The model is checked against the exercise recorder's mandatory fields.
        final List<EMandatoryRecordingField> missingDataFields = checker.checkPatientModel(ExerciseEcgDataController.MANDATORY_FIELDS,
            dataModel);
        if (missingDataFields.isEmpty()) {
            // With nothing missing, an empty map is returned and no dialog is shown.
            return new EnumMap<>(EMandatoryRecordingField.class);
        }

        final PatientDataIncompleteDialog dialog = new PatientDataIncompleteDialog(missingDataFields);
        // Blocks until the user closes the dialog; whatever values it collected are returned.
        dialog.showDialogAndWait();
        return dialog.getMissingValues();
    }
}

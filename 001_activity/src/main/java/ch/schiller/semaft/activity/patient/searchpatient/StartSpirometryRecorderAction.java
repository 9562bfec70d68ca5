/*
 * Starts the spirometry recorder from either the patient search or the worklist, and works out
 * when the toolbar action is enabled. Each public constructor installs its own click handler, and
 * both share the private constructor's text, icon, style and PostSpirometrySupport. Before
 * navigating, either handler asks the user for any mandatory spirometry field the patient lacks
 * and writes the answers onto the Patient. The owning view sets the selected patient or work item.
 * Callers must pair onResume with onPause so that the disable binding exists only while the action
 * is active.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.EEthnicity;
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
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.spiro.acquire.SpirometryDataController;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.recording.ui.RecorderMandatoryFieldChecker;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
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

import java.time.LocalDate;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class StartSpirometryRecorderAction extends ActivityAction implements ILifecycleComponent {

	public final static String KEY = "StartSpirometryRecorderAction";

	/**
	 * The patient flow reads selectedPatient and the worklist flow reads selectedWorkItem; both
	 * are dependencies of the disable binding.
	 */
	private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>();
	private final ObjectProperty<WorkItem> selectedWorkItem = new SimpleObjectProperty<>();
	/**
	 * Created once with the navigator; it loads an already stored recording and supplies
	 * preData().
	 */
	private final PostSpirometrySupport postSupport;

	public StartSpirometryRecorderAction(final Navigator navigator, final PatientSearchModel dataModel) {
		this(navigator);

		setEventHandler(e -> {
			// The patient is reloaded with its visits, and the existence check compares it against
			// the model's patient list, so a patient that no longer exists ends the handler
			// without navigating.
			final Patient completePatient = PatientVisitLoader.loadPatientWithVisits(selectedPatient.get().getId());

			if (EntityExistCheck.patientExists(selectedPatient.get().getId(), completePatient, dataModel.getPatients(), null) == false)
				return;

			// Missing fields are filled before the patient is put on the model, so the recorder
			// activity opened next sees the completed values.
			completePatientWithMissingData(completePatient, dataModel);
			dataModel.patientProperty().set(completePatient);
			navigator.navigateToActivity(ERecorderActivities.SpirometryRecorder);
		});
	}

	public StartSpirometryRecorderAction(final Navigator navigator, final WorklistRecorderModel dataModel) {
		this(navigator);

		setEventHandler(e -> {
			if (EntityExistCheck.workitemExists(selectedWorkItem.get(), dataModel.getWorkitems()) == false)
				return;

			// The patient comes from the model's selected work item, while the existence check and
			// job lookup use the selectedWorkItem property.
			final Patient completePatient = dataModel.selectedWorkitemProperty().get().getVisit().getPatient();
			completePatientWithMissingData(completePatient, dataModel);

			final Recording recording = ServiceLookup.lookup(DatabaseRecordingService.class)
					.getRecordingByJobID(selectedWorkItem.get().getJobId());

			// With no recording stored for the job, or with a work item not in state ToRecord, a
			// new recording starts. Otherwise the stored recording is handed to the post support.
			if (recording == null || selectedWorkItem.get().getState() != EWorkItemState.ToRecord) {
				navigator.navigateToActivity(ERecorderActivities.SpirometryRecorder);
			} else {
				postSupport.loadPreRecording(recording);
			}
		});
	}

	/**
	 * Only the two public constructors call this; each adds its own event handler afterwards.
	 */
	private StartSpirometryRecorderAction(final Navigator navigator) {
		super(KEY, I18N.translate(StartSpirometryRecorderAction.class, "StartSpirometryRecorderAction.Text"), null);
		postSupport = new PostSpirometrySupport(navigator);

		setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.SPIROMETRY));
		getStyleClass().add("navigation-spirometry-action");
	}

	@Override
	public void onResume() {
		// The binding is rebuilt on each resume so it reads the current services; onPause removes
		// it, after which the disabled state no longer follows them.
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

	public ReadOnlyObjectProperty<SpirometryData> preData() {
		return postSupport.preDataProperty();
	}

	private BooleanBinding createDisableBinding() {
		// The listed properties only trigger recomputation; with the NETWORK setting true, a
		// change in server availability also re-evaluates the action, otherwise nothing triggers
		// it.
		if (BootstrapSettingsProvider.NETWORK.<Boolean>get()) {
			return Bindings.createBooleanBinding(this::isActionDisabled,
					selectedPatient,
					selectedWorkItem,
					ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording),
					ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.SpiroRecorder),
					ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
		} else {
			return Bindings.createBooleanBinding(this::isActionDisabled,
					selectedPatient,
					selectedWorkItem,
					ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording),
					ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.SpiroRecorder));
		}
	}

	/**
	 * Privilege and license are checked first, a selected patient takes precedence over a selected
	 * work item, and with neither selected the action stays disabled.
	 */
	private boolean isActionDisabled() {
		final SimplePatient patient = selectedPatient.get();
		final WorkItem workitem = selectedWorkItem.get();
		final boolean hasPrivilege = ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecording).get();
		final boolean hasLicense = ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder);
		final Optional<ObservableServerConnectionState> serverConnectionState = ServiceLookup.lookupOptional(ObservableServerConnectionState.class);

		if (hasPrivilege == false || hasLicense == false)
			return true;

		if (patient != null) {
			// while the server is unavailable, only patients stored locally can be recorded
			if (serverConnectionState.isPresent() && serverConnectionState.get().serverUnavailableProperty().get())
				return SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).getPatientByUID(patient.getId()) == null;

			return false;
		}

		if (workitem != null) {
			// Only work items still waiting to be recorded can start the recorder.
			if (workitem.getState() != EWorkItemState.ToRecord) {
				return true;
			}

			// For example, a ToRecord item whose job has a stored Spirometry recording goes on to
			// the type check below; a stored recording of any other type disables the action.
			final Recording recording = ServiceLookup.lookup(DatabaseRecordingService.class).getRecordingByJobID(workitem.getJobId());
			if (recording != null && recording.getRecordingType() != ERecordingType.Spirometry) {
				return true;
			}

			// A ToRecord item with no stored recording and recording type Unknown or Spirometry
			// gives false, so the action is enabled; any other type disables it.
			return workitem.getRecordingType() != ERecordingType.Unknown && workitem.getRecordingType() != ERecordingType.Spirometry;
		}

		return true;
	}

	private void completePatientWithMissingData(final Patient completePatient, final IPatientModel dataModel) {
		// The result is an empty map when nothing is missing, so the patient stays unchanged and
		// no dialog appears.
		final Map<EMandatoryRecordingField, Object> patientData = showPatientDataIncompleteDialog(dataModel);

		// Only fields the dialog returned are written; each cast assumes the dialog stores that
		// field's value with the type used here.
		if (patientData.containsKey(EMandatoryRecordingField.Gender))
			completePatient.setGender((EGender) patientData.get(EMandatoryRecordingField.Gender));

		if (patientData.containsKey(EMandatoryRecordingField.DateOfBirth))
			completePatient.setBirthdate((LocalDate) patientData.get(EMandatoryRecordingField.DateOfBirth));

		if (patientData.containsKey(EMandatoryRecordingField.Height))
			completePatient.setHeight((Integer) patientData.get(EMandatoryRecordingField.Height));

		if (patientData.containsKey(EMandatoryRecordingField.Weight))
			completePatient.setWeight((Integer) patientData.get(EMandatoryRecordingField.Weight));

		if (patientData.containsKey(EMandatoryRecordingField.Ethnicity))
			completePatient.setEthnicity((EEthnicity) patientData.get(EMandatoryRecordingField.Ethnicity));
	}

	private Map<EMandatoryRecordingField, Object> showPatientDataIncompleteDialog(final IPatientModel dataModel) {
		final RecorderMandatoryFieldChecker checker = new RecorderMandatoryFieldChecker();
		// Fields are checked against the spirometry mandatory list using the passed model, not the
		// Patient being completed.
		final List<EMandatoryRecordingField> missingDataFields = checker.checkPatientModel(SpirometryDataController.MANDATORY_FIELDS, dataModel);
		if (missingDataFields.isEmpty())
			return new EnumMap<>(EMandatoryRecordingField.class);

		final PatientDataIncompleteDialog dialog = new PatientDataIncompleteDialog(missingDataFields);
		// Blocks until the user closes the dialog.
		dialog.showDialogAndWait();

		return dialog.getMissingValues();
	}
}

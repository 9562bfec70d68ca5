/*
 * Starts a recording for a given patient ID as an automation command. It checks that at least one
 * recorder license exists, loads the patient, and resolves or stores the visit to record into. It
 * then hands the patient, visit and recording type to the data model of the current patient-search
 * or parameter-start activity. From there it routes either to the external recorder activity or to
 * the internal recorder for the recording type, each route guarded by its own license option.
 * Visit stores and updates go through the visit service, each paired with an audit message whose
 * online or offline variant depends on network mode and server reachability.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.patient.SelectErgoDeviceDialog;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.general.ESystemMode;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.usermanagement.model.EPrivilege;
import ch.schiller.utils.VisitUtils;

import java.util.Objects;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static ch.schiller.commons.I18N.translate;
import static ch.schiller.commons.lookup.ServiceLookup.lookup;
import static ch.schiller.semaft.activity.externalrecorder.ExternalRecorderUtils.loadAvailableRecorders;
import static ch.schiller.semaft.activity.externalrecorder.ExternalRecorderUtils.startWithPatientVisit;
import static ch.schiller.semaft.base.BootstrapSettingsProvider.NETWORK;
import static ch.schiller.semaft.settings.general.WorkflowSettings.RECORDER_MODE;
import static ch.schiller.semaserver.util.ServerConnectionUtil.isServerReachableAndVersionValid;

public class PerformRecordingCommand extends Command {

	/**
	 * Patient ID to record for; execute throws IllegalStateException when the patient service
	 * returns no patient for it.
	 */
	private final String patientId;
	/**
	 * Visit given by the caller, possibly null; performVisit decides whether it is created fresh,
	 * stored as new, or merged into an already stored visit.
	 */
	private final Visit visit;
	/**
	 * Non-null recording type that picks the recorder route and the license option checked before
	 * navigating.
	 */
	private final ERecordingType recordingType;

	/**
	 * Free-form values, null unless set before execute, copied onto the recording model's generic
	 * data properties only after navigation lands on an IRecordingModel.
	 */
	private String genericData1;
	private String genericData2;
	private String genericData3;

	/**
	 * The super call requires the DoRecording privilege; patientId and recordingType must be
	 * non-null, while a null visit makes execute create a new one.
	 */
	public PerformRecordingCommand(boolean isShutdownOnErrorOrComplete, @Nonnull String patientId, @Nullable Visit visit,
								   @Nonnull ERecordingType recordingType) {
		super(isShutdownOnErrorOrComplete, EPrivilege.DoRecording);

		Objects.requireNonNull(patientId, "PatientId cannot be null");
		Objects.requireNonNull(recordingType, "RecordingType cannot be null (use ERecordingType.Unknown)");

		this.patientId = patientId;
		this.visit = visit;
		this.recordingType = recordingType;
	}

	@Override
	public String getDisplayName() {
		return translate(PerformRecordingCommand.class, "PerformRecordingCommand.DisplayName");
	}

	public void setGenericData1(String genericData1) {
		this.genericData1 = genericData1;
	}

	public void setGenericData2(String genericData2) {
		this.genericData2 = genericData2;
	}

	public void setGenericData3(String genericData3) {
		this.genericData3 = genericData3;
	}

	@Override
	protected void execute() {
		// Without any recorder license the command ends here with no navigation; the dialog in
		// checkRecorderOption handles the optional shutdown.
		if (!checkRecorderOption())
			return;
		// Patient and visit are resolved before any navigation, so a missing patient or a visit of
		// another patient throws while the UI is still on its current activity.
		var existingPatient = loadExistingPatient(patientId);
		var performVisit = performVisit(existingPatient);

		// assure that the patient search activity was visited otherwise we will get an IllegalState exception
		if (lookup(StateMachine.class).currentActivityProperty().get().getActivityType() == EInitialActivity.HomeScreen) {
			lookup(StateMachine.class).getNavigator().navigateToActivity(EInitialActivity.PatientSearch);
		}

		// The current activity is read again because the navigation above may have changed it;
		// only the patient search and parameter start models can take the recording data.
		if (lookup(StateMachine.class).currentActivityProperty().get().getActivityType() == EInitialActivity.PatientSearch) {
			var dataModel = (PatientSearchModel) lookup(StateMachine.class).currentActivityProperty().get().getDataModel();
			if (useExternalRecorder()) {
				// A bound JavaFX property rejects set, so the recorder commands property is
				// unbound first.
				dataModel.recorderCommandsProperty().unbind();
				// The external recorder commands are built from type, patient and visit; the
				// return skips the internal recorder route and the generic data.
				dataModel.recorderCommandsProperty().set(startWithPatientVisit(recordingType, existingPatient, performVisit));
				navigateToExternalRecorder();
				return;
			}

			// unbind the selected patient so it can be set directly
			dataModel.selectedPatientProperty().unbind();
			// The selection gets a SimplePatient wrapper, while patientProperty receives the full
			// loaded patient.
			dataModel.selectedPatientProperty().set(new SimplePatient(existingPatient));
			dataModel.predefinedVisitProperty().set(performVisit);
			dataModel.patientProperty().set(existingPatient);
			dataModel.allowedRecordingTypeProperty().set(recordingType);
			// Exercise ECG needs an ergometer type; when no device setting is active,
			// getExerciseType returns null and the command ends with an error dialog instead of
			// navigating.
			if (recordingType == ERecordingType.ExerciseECG) {
				var type = getExerciseType();
				if (type == null) {
					FTDialog dialog = new FTDialog(
							translate(PerformRecordingCommand.class, "PerformRecordingCommand.NoErgoDevice.Title"),
							translate(PerformRecordingCommand.class, "PerformRecordingCommand.NoErgoDevice.Message"), Alert.AlertType.ERROR, "NoErgoDeviceDialog");
					dialog.addButton(ButtonType.OK, "OkButton");
					dialog.showDialogAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> shutdownIfNecessary());
					return;
				} else
					dataModel.exerciseTypeProperty().set(type);
			}
		} else if (lookup(StateMachine.class).currentActivityProperty().get().getActivityType()
				== EInitialActivity.ParameterStart) {
			var dataModel = (ParameterStartModel) lookup(StateMachine.class).currentActivityProperty()
					.get()
					.getDataModel();

			if (useExternalRecorder()) {
				// As in the patient search branch, the external route returns right after
				// navigating and leaves the remaining model properties unset.
				dataModel.commandsProperty().set(startWithPatientVisit(recordingType, existingPatient, performVisit));
				navigateToExternalRecorder();
				return;
			}

			// select the ergometer device type for an exercise ECG
			if (recordingType == ERecordingType.ExerciseECG) {
				EExerciseType type = getExerciseType();
				if (type == null) {
					FTDialog dialog = new FTDialog(
							translate(PerformRecordingCommand.class, "PerformRecordingCommand.NoErgoDevice.Title"),
							translate(PerformRecordingCommand.class, "PerformRecordingCommand.NoErgoDevice.Message"), Alert.AlertType.ERROR, "NoErgoDeviceDialog");
					dialog.addButton(ButtonType.OK, "OkButton");
					dialog.showDialogAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> shutdownIfNecessary());
					return;
				} else
					dataModel.exerciseTypeProperty().set(type);
			}

			// Visit and recording type are set only after the exercise type check, so an early
			// return above leaves them unchanged.
			dataModel.performVisitProperty().set(performVisit);
			dataModel.recordingTypeProperty().set(recordingType);
		} else {
			throw new IllegalStateException("PerformRecordingCommand only works for start param activity or patient search activity");
		}

		// If a license option is missing, only an error dialog is shown and the current model may
		// not be an IRecordingModel, in which case the generic data is skipped.
		navigateToInternalRecorder(recordingType);
		var currentModel = lookup(StateMachine.class).currentActivityProperty().get().getDataModel();
		if (!(currentModel instanceof IRecordingModel))
			return;
		var dataModel = (IRecordingModel) currentModel;
		dataModel.genericData1Property().set(genericData1);
		dataModel.genericData2Property().set(genericData2);
		dataModel.genericData3Property().set(genericData3);
	}

	/**
	 * Passes when any one of the four recorder options is licensed; only when all four are missing
	 * does it show the error dialog and call shutdownIfNecessary on OK.
	 */
	private boolean checkRecorderOption() {
		if (!lookup(ILicenseService.class).hasOption(EOption.RestingRecorder) &&
			!lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder) &&
			!lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder) &&
			!lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)) {
			FTDialog dialog = new FTDialog(
					translate(PerformRecordingCommand.class, "PerformRecordingCommand.NoRecorderLicense.Title"),
					translate(PerformRecordingCommand.class, "PerformRecordingCommand.NoRecorderLicense.Message"),
					Alert.AlertType.ERROR,
					"NoRecorderLicenseDialog"
			);
			dialog.addButton(ButtonType.OK, "OkButton");
			dialog.showDialogAndWait()
					.filter(response -> response == ButtonType.OK)
					.ifPresent(response -> shutdownIfNecessary());
			return false;
		}
		return true;
	}

	/**
	 * Checks from the services if the patient exists and return it otherwise throws an exception.
	 */
	private Patient loadExistingPatient(String patientId) {
		Patient patient = SemaFTServiceLocator.getService(IPatientService.class).getPatientByPatientID(patientId);
		if (patient == null) {
			throw new IllegalStateException("Remote or db patient was no longer present");
		}
		return patient;
	}

	/**
	 * Returns the visit to record into; the branches differ in whether the visit is stored,
	 * updated, or left unsaved.
	 */
	private Visit performVisit(Patient existingPatient) {
		Visit performVisit = null;
		// No visit given: a new Visit is attached to the patient but neither stored nor audited
		// here.
		if (visit == null) {
			performVisit = new Visit();
			existingPatient.addVisit(performVisit);
		} else if (Strings.isEmpty(visit.getVisitId())) {
			// A visit without ID counts as new: it is flagged with SemaServer as data source,
			// attached to the patient and stored, and the instance the service returns is used
			// from then on.
			visit.setDataSourceFlag(EDataSourceFlag.SemaServer.intValue());
			existingPatient.addVisit(visit);
			performVisit = SemaFTServiceLocator.getService(IVisitService.class).storeVisit(visit);
			SemaFTServiceLocator.getService(IAuditMessageService.class)
								.storeAuditMessage(createStoreVisitAuditMessage(visit));
		} else if (Strings.isNotEmpty(visit.getVisitId())) {
			// A visit with an ID is first looked up, so a known visit is updated rather than
			// duplicated.
			performVisit = SemaFTServiceLocator.getService(IVisitService.class).getVisitByVisitId(visit.getVisitId());
			// A stored visit belonging to a different patient ID aborts the command before
			// anything is written.
			if (performVisit != null && !Objects.equals(patientId, performVisit.getPatient().getPatientId())) {
				throw new IllegalArgumentException("Visit was for another patient then the original one");
			}
			// An ID the service does not know is treated like the empty-ID case and stored as a
			// new visit.
			if (performVisit == null) {
				visit.setDataSourceFlag(EDataSourceFlag.SemaServer.intValue());
				existingPatient.addVisit(visit);
				performVisit = SemaFTServiceLocator.getService(IVisitService.class).storeVisit(visit);
				SemaFTServiceLocator.getService(IAuditMessageService.class)
									.storeAuditMessage(createStoreVisitAuditMessage(visit));
			} else {
				// Known visit: the incoming fields are merged into the stored one, which is then
				// flagged, updated and audited as an update, not as a store.
				performVisit = VisitUtils.mergeValidFields(performVisit, visit, "");
				performVisit.setDataSourceFlag(EDataSourceFlag.SemaServer.intValue());
				SemaFTServiceLocator.getService(IVisitService.class).updateVisit(performVisit);
				SemaFTServiceLocator.getService(IAuditMessageService.class)
									.storeAuditMessage(createUpdateVisitAuditMessage(performVisit));
			}
		}
		return performVisit;
	}

	/**
	 * Always false without the ExternalRecorder option. With it, either the type is offered by an
	 * external recorder and recorder mode is External, or the internal recorders do not support
	 * the type at all. For example, a type missing from SupportedRecordingTypes goes external
	 * whatever the recorder mode is.
	 */
	private boolean useExternalRecorder() {
		return lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder) && (
				( // external recorder available and selected as recorder mode
						loadAvailableRecorders().contains(recordingType) && RECORDER_MODE.get() == ESystemMode.External
				) || ( // recording type not supported by the internal recorders
						!SupportedRecordingTypes.getRecorderTypes().contains(recordingType)
				)
		);
	}

	/**
	 * Creates the correct audit message depending if we are online or offline
	 *
	 * @param visit the visit to store in audit message
	 */
	private AuditMessage createStoreVisitAuditMessage(Visit visit) {
		// The offline audit variant is used only when isOffline reports network mode on with a
		// failed server check.
		if (isOffline()) {
			return lookup(AuditMessageFactory.class).createStoreVisitOfflineAuditMessage(visit);
		}
		return lookup(AuditMessageFactory.class).createStoreVisitAuditMessage(visit);
	}

	/**
	 * Creates the correct audit message depending if we are online or offline
	 *
	 * @param visit the visit to store in audit message
	 */
	private AuditMessage createUpdateVisitAuditMessage(Visit visit) {
		if (isOffline()) {
			return lookup(AuditMessageFactory.class).createUpdateVisitOfflineAuditMessage(visit);
		}
		return lookup(AuditMessageFactory.class).createUpdateVisitAuditMessage(visit);
	}

	/**
	 * Checks if network mode is enabled but the server is not reachable or has an invalid version
	 */
	private boolean isOffline() {
		// The && short-circuits, so with network mode off the server check is never called and the
		// result is false, which selects the online audit variants.
		return NETWORK.get() && !isServerReachableAndVersionValid();
	}

	/**
	 * Maps the active ergometer settings to an exercise type, asking the user only when both
	 * devices are active.
	 */
	private EExerciseType getExerciseType() {
		if (BicycleDeviceSettings.ACTIVE.get() && TreadmillDeviceSettings.ACTIVE.get()) {
			// Both bicycle and treadmill active: the choice is left to the selection dialog.
			return new SelectErgoDeviceDialog().getType();
		} else if (BicycleDeviceSettings.ACTIVE.get() && !TreadmillDeviceSettings.ACTIVE.get()) {
			return EExerciseType.Bicycle;
		} else if (TreadmillDeviceSettings.ACTIVE.get() && !BicycleDeviceSettings.ACTIVE.get()) {
			return EExerciseType.Treadmill;
		}
		// Neither device active; execute treats this null as an error and shows the no-ergo-device
		// dialog.
		return null;
	}

	private void navigateToInternalRecorder(ERecordingType recordingType) {
		// Each case checks its own license option before navigating; RestingRhythm shares the
		// RestingRecorder activity and license with RestingECG but allows ReviewRhythmEcg as its
		// review step.
		switch (recordingType) {
			case RestingECG:
				navigateToRestingEcgRecorder();
				break;
			case RestingRhythm:
				navigateToRhythmEcgRecorder();
				break;
			case ExerciseECG:
				navigateToExerciseEcgRecorder();
				break;
			case Spirometry:
				navigateToSpirometryRecorder();
				break;
			// Types without an internal recorder, such as ERecordingType.Unknown, throw here;
			// execute only reaches this switch when useExternalRecorder returned false.
			default:
				throw new UnsupportedOperationException(String.format("RecordingType %s is not supported", recordingType));
		}
	}

	private void navigateToExternalRecorder() {
		// Without the option, a missing-license dialog is shown and navigation is skipped.
		if (!lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)) {
			showMissingLicenseOptionDialog(recordingType, EOption.ExternalRecorder);
			return;
		}
		// When isShutdownOnErrorOrComplete() is true, the state machine's allowed activities are
		// narrowed to the external recorder before navigating there.
		if (isShutdownOnErrorOrComplete()) {
			lookup(StateMachine.class).setAllowedActivities(ERecorderActivities.ExternalRecorder);
		}
		lookup(StateMachine.class).getNavigator().navigateToActivity(ERecorderActivities.ExternalRecorder);
	}

	/**
	 * Resting ECG: after the license check, allowed activities are narrowed to the resting
	 * recorder and its resting ECG review when isShutdownOnErrorOrComplete() is true.
	 */
	private void navigateToRestingEcgRecorder() {
		if (!lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
			showMissingLicenseOptionDialog(recordingType, EOption.RestingRecorder);
			return;
		}
		if (isShutdownOnErrorOrComplete()) {
			lookup(StateMachine.class).setAllowedActivities(ERecorderActivities.RestingRecorder, ERecorderActivities.ReviewRestingEcg);
		}
		lookup(StateMachine.class).getNavigator().navigateToActivity(ERecorderActivities.RestingRecorder);
	}

	private void navigateToRhythmEcgRecorder() {
		if (!lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
			showMissingLicenseOptionDialog(recordingType, EOption.RestingRecorder);
			return;
		}
		if (isShutdownOnErrorOrComplete()) {
			lookup(StateMachine.class).setAllowedActivities(ERecorderActivities.RestingRecorder, ERecorderActivities.ReviewRhythmEcg);
		}
		lookup(StateMachine.class).getNavigator().navigateToActivity(ERecorderActivities.RestingRecorder);
	}

	/**
	 * Exercise ECG is gated by the ExerciseRecorder option and, when narrowed, allows the exercise
	 * recorder and its review activity.
	 */
	private void navigateToExerciseEcgRecorder() {
		if (!lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
			showMissingLicenseOptionDialog(recordingType, EOption.ExerciseRecorder);
			return;
		}
		if (isShutdownOnErrorOrComplete()) {
			lookup(StateMachine.class)
					.setAllowedActivities(ERecorderActivities.ExerciseRecorder, ERecorderActivities.ReviewExerciseEcg);
		}
		lookup(StateMachine.class).getNavigator().navigateToActivity(ERecorderActivities.ExerciseRecorder);
	}

	/**
	 * Spirometry narrows to the general recorder, its FVC, SVC and MVV recorders and the three
	 * matching review activities, then always starts at the general spirometry recorder.
	 */
	private void navigateToSpirometryRecorder() {
		if (!lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
			showMissingLicenseOptionDialog(recordingType, EOption.SpiroRecorder);
			return;
		}
		if (isShutdownOnErrorOrComplete()) {
			lookup(StateMachine.class).setAllowedActivities(
					ERecorderActivities.SpirometryRecorder,
					ERecorderActivities.SpirometryFvcRecorder,
					ERecorderActivities.SpirometrySvcRecorder,
					ERecorderActivities.SpirometryMvvRecorder,
					ERecorderActivities.ReviewSpirometryFvc,
					ERecorderActivities.ReviewSpirometrySvc,
					ERecorderActivities.ReviewSpirometryMvv);
		}
		lookup(StateMachine.class).getNavigator().navigateToActivity(ERecorderActivities.SpirometryRecorder);
	}

	/**
	 * The message text is filled with the translated names of the recording type and the missing
	 * license option.
	 */
	private void showMissingLicenseOptionDialog(ERecordingType recordingType, EOption option) {
		Dialogs.showError(translate(PerformRecordingCommand.class, "PerformRecordingCommand.MissingLicenseOptionDialog.Title"),
				translate(PerformRecordingCommand.class, "PerformRecordingCommand.MissingLicenseOptionDialog.Text",
						  EnumTranslator.translate(recordingType), EnumTranslator.translate(option)),
						  "MissingLicenseOptionDialog"
		);
	}
}

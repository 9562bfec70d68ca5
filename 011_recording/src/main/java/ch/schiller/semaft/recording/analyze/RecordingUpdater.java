package ch.schiller.semaft.recording.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.RecordingFileHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.stateguard.RecordingStateGuard;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IMedicationService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.IEmrExporter;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportFormatSetting;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base recording updater which contains the methods to persist changes to a patient and/or a recording.
 * Extending classes need to specify the exact <b>recording</b> related update mechanism
 */
public abstract class RecordingUpdater {

	private static final Logger LOG = LoggerFactory.getLogger(RecordingUpdater.class);

	private final IRecordingModel recordingModel;
	private final IPatientModel patientModel;
	@Nullable
	private final IInterpretationEditorModel editorModel;

	/**
	 * Constructor
	 * @param recordingModel the model which contains the recording related data
	 * @param patientModel the model which contains the patient related data
	 * @param editorModel the model which contains the interpretation related data
	 */
	public RecordingUpdater(IRecordingModel recordingModel, IPatientModel patientModel, @Nullable IInterpretationEditorModel editorModel) {
		this.recordingModel = recordingModel;
		this.patientModel = patientModel;
		this.editorModel = editorModel;
	}

	/**
	 * Updates a recording. First the generic recording and patient properties are updated.
	 * The subclass classes updateRecordingData() method will store all properties which need to be update on the recording.
	 * @return true only when all data could be updated correctly successfully, otherwise false
	 */
	public final boolean updateRecording() {
		try {
			// Nothing to save counts as success.
			if (!dirtyBinding().get())
				return true;

			final IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class);
			final Recording recording = recordingService.getRecording(this.recordingModel.recordingUUIDProperty().get());
			if (recording == null) {
				LOG.error("Recording not found on client or server");
				final String title = I18N
						.translate(RecordingUpdater.class, "RecordingUpdater.UpdateRecordingFailed.dialog.title");
				final String text = I18N
						.translate(RecordingUpdater.class, "RecordingUpdater.UpdateRecordingFailed.dialog.message");
				Dialogs.showError(title, text, "RecordingNotFoundErrorDialog");
				return false;
			}
			// The old state is read after the model values are copied in but before
			// updateRecordingData, which may change the state through updateRecordingState.
			recordingModel.fillRecordingDataWithModel(recording);

			final ERecordingState oldRecordingState = recording.getRecordingState();

			// Update the recording!
			final boolean editedInterpretation = isInterpretationEdited();
			final boolean wasPatientDirty = isPatientDirty();

			// Order: patient, medications, recording data, audit trail, then export and print. An
			// exception at any step skips the later ones. Steps that already ran are not undone.
			updatePatientIfNecessary();
			updateMedicationIfNecessary(recording);

			// This method must be callable to handle the update of a specific recording type
			updateRecordingData(recording);

			writeAuditMessages(recording, oldRecordingState, editedInterpretation);

			exportAndPrintValidatedRecording(recording, oldRecordingState, editedInterpretation);

			// Messages are published later on the JavaFX thread from a fresh read by id. If the
			// recording is gone by then, no message is sent.
			Platform.runLater(() -> {
				final IRecordingService updatedRecordingService = SemaFTServiceLocator.getService(IRecordingService.class);
				final Recording updatedRecording = updatedRecordingService.getRecording(recording.getId());
				if (updatedRecording != null) {
					if (wasPatientDirty) {
						ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createPatientUpdatedMessage(updatedRecording
								.getVisit().getPatient()));
					}
					// send the update message
					ServiceLookup.lookup(IMessageService.class)
							.publish(MessageFactory.createRecordingUpdatedMessage(updatedRecording));
				}
			});

			return true;
		} catch (final Exception e) {
			LOG.error("Error while updating recording", e);

			Dialogs.showError(I18N.translate(RecordingUpdater.class, "RecordingUpdater.UpdateRecordingFailed.dialog.title"), I18N.translate(
					RecordingUpdater.class, "RecordingUpdater.UpdateRecordingFailed.dialog.message"), "UpdateRecordingErrorDialog");
			return false;
		}
	}

	/**
	 * Export and print the recording after a validation.
	 * Export and print is only done when it is a validation or revalidation of the recording
	 * @param recording the recording that was validated or revalidated
	 * @param oldRecordingState the recording state before the change
	 * @param editedInterpretation a flag to indicate if the interpretation was edited or not
	 */
	private void exportAndPrintValidatedRecording(final Recording recording, final ERecordingState oldRecordingState,
			final boolean editedInterpretation) {
		// do not export delayed syncs
		if (recording.getSynced() == ERecordingSyncState.SyncDelayed) {
			return;
		}
		// only export/print validated recordings
		if (!isValidationOrRevalidation(oldRecordingState, recording.getRecordingState(), editedInterpretation)) {
			return;
		}

		// Export data is loaded only when at least one option is on, and is shared by export and
		// print.
		if (ExportSettings.EXPORT_AFTER_VALIDATION.get() || ExportSettings.PRINT_AFTER_VALIDATION.get()) {

			final IReportDataModel exportData = getExportData(recording);

			if (ExportSettings.EXPORT_AFTER_VALIDATION.get()) {
				ServiceLookup.lookup(IEmrExporter.class)
						.export(recording, exportData);
			}

			if (ExportSettings.PRINT_AFTER_VALIDATION.get()) {
				triggerPrintForValidatedRecording(exportData);
			}
		}
	}

	/**
	 * Gets the export data for export
	 * @param recording the recording to export
	 * @return the export data
	 */
	private IReportDataModel getExportData(final Recording recording) {
		try {
			// Export always reads the local SEMA3 file of the recording.
			final IStorageManager storageManager = SemaFTServiceLocator.getService(IStorageManager.class, EServiceType.Local);
			Path recordingFilePath = storageManager
					.getLocalStoragePath(recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3));

			IRecordingFileLoader fileLoader = RecordingFileHelper
					.lookupFileLoader(EFileFormat.SEMA3, recording.getRecordingType());
			RecordingData recordingData = fileLoader.loadFile(recordingFilePath.toUri(), RecordingData.class);
			recordingData.setRecording(recording);

			Collection<? extends IRecordingDataToExportConverter<RecordingData, IReportDataModel>> converters = ServiceLookup
					.lookupAll(IRecordingDataToExportConverter.class);
			// The first converter whose type matches wins. Later matches are never used.
			for (IRecordingDataToExportConverter<RecordingData, IReportDataModel> converter : converters) {
				if (converter.getSupportedRecordingType() == recordingData.getRecordingType()) {
					return converter.convert(recordingData);
				}
			}

			// Reached only when no converter supports the type.
			throw new UnsupportedOperationException("Export/Print of recording type " + recordingData
					.getRecordingType() + " not supported");
		} catch (IOException ioe) {
			throw new IllegalStateException("Recording could not be opened", ioe);
		}
	}

	/**
	 * Updates recording specific data.
	 * @param recording the recording to update
	 * @throws IOException in case of any error
	 */
	protected abstract void updateRecordingData(Recording recording) throws IOException;

	/**
	 * dirty binding for the recording specific data
	 *
	 * @return the binding that is dirty
	 */
	protected abstract BooleanExpression dirtyBinding();

	/**
	 * Checks if the interpretation was edited
	 *
	 * @return true when the interpretation was edited
	 */
	protected final boolean isInterpretationEdited() {
		if (editorModel == null)
			return false;

		return editorModel.isDirty(editorModel.editedInterpretationProperty());
	}

	/**
	 * Updates the state of the recording
	 * @param recording the recording that will be updated
	 */
	protected void updateRecordingState(Recording recording) {
		// Without an editor model the state never changes here.
		if (editorModel == null)
			return;

		// only stored or edited recordings can get validated, if we need to revalidate we have already left a valid state
		if ((this.recordingModel.recordingStateProperty().get() == ERecordingState.Stored || this.recordingModel.recordingStateProperty().get() == ERecordingState.Edited) && // it is not a rejected interpretation
				editorModel.latestInterpretationProperty().get() != null && editorModel.latestInterpretationProperty().get().getValidated() == 1) {
			// For example, Stored or Edited with a latest interpretation whose validated value is
			// 1 becomes Validated. With no latest interpretation, the branches below are tried.
			RecordingStateGuard.setNewState(recording, ERecordingState.Validated);
		} else
			if (this.recordingModel.recordingStateProperty().get() == ERecordingState.Stored && isInterpretationEdited()) {
				RecordingStateGuard.setNewState(recording, ERecordingState.Edited);
			} else
				if (this.recordingModel.recordingStateProperty().get() == ERecordingState.Validated && isInterpretationEdited()) {
					RecordingStateGuard.setNewState(recording, ERecordingState.Revalidated);
				}
	}

	/**
	 * Create the disable of the save and cancel button
	 *
	 * @return the disable binding
	 */
	public BooleanExpression createDisableBinding() {
		final BooleanExpression notEditable = this.recordingModel.editableBinding()
				.not();
		final BooleanExpression notDirty = this.dirtyBinding()
				.not(); // not modified at all
		// In network mode, saving is disabled when the recording is not editable or not dirty. It
		// is also disabled offline with state Synced, or online with NotSynced or SyncFailed. For
		// example, server reachable plus SyncFailed disables it even with edits.
		if (BootstrapSettingsProvider.NETWORK.get()) {
			// network mode: also depends on the server connection and the sync state
			final BooleanExpression onlineAndNotSynced = ServiceLookup.lookup(ObservableServerConnectionState.class)
					.serverUnavailableProperty()
					.not()
					.and(this.recordingModel.syncStateProperty().isEqualTo(ERecordingSyncState.NotSynced))
					.or(ServiceLookup.lookup(ObservableServerConnectionState.class)
							.serverUnavailableProperty().not()
							.and(this.recordingModel.syncStateProperty().isEqualTo(ERecordingSyncState.SyncFailed)));
			final BooleanExpression offlineAndSynced = ServiceLookup.lookup(ObservableServerConnectionState.class)
					.serverUnavailableProperty()
					.and(this.recordingModel.syncStateProperty().isEqualTo(ERecordingSyncState.Synced));
			return notEditable.or(notDirty).or(offlineAndSynced)
					.or(onlineAndNotSynced);
		}
		else {
			return notDirty.or(notEditable);
		}
	}

	/**
	 * Update the patient if it was edited
	 */
	private void updatePatientIfNecessary() {
		if (this.isPatientDirty()) {
			final IPatientService patientService = SemaFTServiceLocator.getService(IPatientService.class);
			final Patient patient = patientService.getPatientByUID(patientModel.patientUUIDProperty().get());
			if (patient == null) {
				// Thrown before medications or recording data are saved, so nothing else is
				// stored.
				throw new PersistenceException("Patient to update not found");
			}
			patientModel.fillPatientDataWithModel(patient);
			patientService.updatePatient(patient);

			// audittrail the patient update
			SemaFTServiceLocator.getService(IAuditMessageService.class)
					.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class)
							.createUpdatePatientAuditMessage(patient));
		}
	}

	/**
	 * Checks if the patient was modified
	 * @return true when the patient is modified
	 */
	protected final boolean isPatientDirty() {
		// Only these fields make the patient dirty. Other patient properties never trigger a
		// patient update.
		return patientModel.isDirty(patientModel.patientHeightProperty())
				|| patientModel.isDirty(patientModel.patientWeightProperty())
				|| patientModel.isDirty(patientModel.dateOfBirthProperty())
				|| patientModel.isDirty(patientModel.patientPacemakerProperty())
				|| patientModel.isDirty(patientModel.firstnameProperty())
				|| patientModel.isDirty(patientModel.lastnameProperty())
				|| patientModel.isDirty(patientModel.genderProperty())
				|| patientModel.isDirty(patientModel.ethnicityProperty());
	}

	/**
	 * Updates the medications if necessary
	 * @param recording the recording to be updated
	 */
	private void updateMedicationIfNecessary(final Recording recording) {
		if (recordingModel.isDirty(recordingModel.getMedications())) {
			final IMedicationService medicationService = SemaFTServiceLocator.getService(IMedicationService.class);
			medicationService.updateMedications(recording);
		}
	}

	/**
	 * Triggers a printout of a validated recording
	 * @param exportData the export data/model
	 */
	private void triggerPrintForValidatedRecording(final IReportDataModel exportData) {
		// The configuration is loaded before the format check, even when no format exists and
		// nothing is printed.
		ReportConfig reportConfig = new ReportConfigurationLoader(exportData.getRecording().getRecordingType())
				.loadPrintReportConfiguration(exportData.getLeadConfiguration());
		IReportFormat format = getDefaultReportFormat(exportData.getRecording().getRecordingType(), exportData
				.getLeadConfiguration());
		if (format == null) {
			LOG.error("No report format configured for recordingtype {} and leadconfig {}", exportData.getRecording()
					.getRecordingType(), exportData.getLeadConfiguration());

			Dialogs.showErrorBalloon(I18N.translate(RecordingUpdater.class, "RecordingUpdater.NoReportFormat.Title"), I18N
					.translate(RecordingUpdater.class, "RecordingUpdater.NoReportFormat.Text"));
			return;
		}

		new PrintReportService().printSynchronous(format, exportData, reportConfig, true,
				ReportSettings.PDF_CONFORMANCE.get(), ReportSettings.USE_DEFAULT_PRINTER.get(),
				ReportSettings.SELECTED_PRINTER.get());
	}

	/**
	 * Checks if it was a validation or a revalidation
	 * @param oldState the old state of the recording
	 * @param newState the new state of the recording
	 * @param editedInterpretation a flag to indicate if the interpretation was edited
	 * @return true if the recording was validated or revalidated
	 */
	private boolean isValidationOrRevalidation(ERecordingState oldState, ERecordingState newState, boolean editedInterpretation) {
		// Examples: Stored to Validated gives true. Revalidated to Revalidated with an edit gives
		// true. Validated to Validated gives false. Stored to Edited gives false.
		if (oldState != newState) {
			if ((newState == ERecordingState.Validated || newState == ERecordingState.Revalidated)) {
				return true;
			}
		}
		else if (editedInterpretation && newState == ERecordingState.Revalidated) {
			return true;
		}
		else {
			return false;
		}

		return false;
	}

	/**
	 * Write all audit trail messages
	 *
	 * @param recording               the affected {@link Recording}
	 * @param oldRecordingState       the recording state before the change
	 * @param interpretationEdited    boolean if an interpretation was modified or added
	 */
	private void writeAuditMessages(final Recording recording, final ERecordingState oldRecordingState, final boolean interpretationEdited) {
		final IAuditMessageService auditMessageService = SemaFTServiceLocator.getService(IAuditMessageService.class);
		auditMessageService.storeAuditMessage(
				ServiceLookup.lookup(AuditMessageFactory.class).createUpdateRecordingMessage(recording));

		if (interpretationEdited) {
			auditMessageService.storeAuditMessage(
					ServiceLookup.lookup(AuditMessageFactory.class).createNewInterpretationAuditMessage(recording));

		}
		if (isValidationOrRevalidation(oldRecordingState, recording.getRecordingState(), interpretationEdited)) { // previous -> Validation|Revalidation
			auditMessageService.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class)
					.createValidationRevalidationAuditMessage(recording));
		}
	}

	/**
	 * Formats are looked up by recording type and lead group name. The first one is the default,
	 * and the result is null when none is configured.
	 */
	private IReportFormat getDefaultReportFormat(final ERecordingType recordingType, final ELeadConfiguration leadConfig) {
		final ReportFormatSetting setting = ReportSettings.REPORT_FORMATS.get();
		final List<IReportFormat> formats = setting.getReportFormats(recordingType, leadConfig.getLeadGroup()
				.name());
		if (formats.isEmpty())
			return null;

		return formats.get(0);
	}
}

/*
 * Runs as a JavaFX background task that persists a finished recording to one of three targets. In
 * SEMA mode it stores only on the server; with the network setting on, it tries the server and
 * falls back to the local store; otherwise it stores locally. A successful store writes an audit
 * message, reloads the stored recording into data, optionally exports and prints it, and publishes
 * a recording-stored message. The storedRemotely flag links storeRemote and the fallback, so an
 * error after the server already holds the recording is rethrown instead of causing a second local
 * store. A local store first makes sure the patient and visit exist locally.
 */
package ch.schiller.semaft.recording.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.IEmrExporter;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.base.services.SyncRecordingService;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportFormatSetting;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StoreRecordingTask extends Task<Void> {
  private static final Logger LOG = LoggerFactory.getLogger(StoreRecordingTask.class);

  /**
   * Changed during the run: its recording is replaced by the copy reloaded after storing.
   */
  private final RecordingData data;
  private final boolean updatePatient;
  private final boolean exportAfterStoring;
  private final boolean printAfterRecording;
  /**
   * Set as soon as the remote store returns, before the audit, reload, print and export steps.
   */
  private boolean storedRemotely;

  public StoreRecordingTask(
      final RecordingData data,
      final boolean updatePatient,
      final boolean exportAfterStoring,
      final boolean printAfterRecording
  ) {
    this.data = data;
    this.updatePatient = updatePatient;
    this.exportAfterStoring = exportAfterStoring;
    this.printAfterRecording = printAfterRecording;
  }

  /**
   * After the task has run, the returned data holds the reloaded recording, not the one passed in.
   */
  public RecordingData getData() { return data; }

  @Override
  protected Void call() throws Exception {
    if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
      // directly store on server
      storeRemote();
    } else if (BootstrapSettingsProvider.NETWORK.get()) {
      // try to store on server, fallback to local if no connection available
      storeRemoteWithLocalFallback();
    } else {
      // only store locally
      storeLocal();
    }
    return null;
  }

  private void storeRemoteWithLocalFallback() throws IOException {
    // Stores locally when the server is unreachable or has an invalid version, and also when the
    // recording is marked SyncDelayed, even if the server is reachable.
    if (!ServerConnectionUtil.isServerReachableAndVersionValid() || data.getRecording().getSynced() == ERecordingSyncState.SyncDelayed) {
      // store locally only
      storeLocal();
    } else {
      try {
        //try to store on server
        storeRemote();
      } catch (Exception e) {
        // The server already has the recording, so the later failure, for example in printing,
        // fails the task.
        if (storedRemotely) {
          throw e;
        }
        // if storing on server fails: store locally only
        LOG.error("Error storing recording directly on the server, trying to store recording locally to sync it later", e);
        // Posted to the FX thread because the task runs off it; the dialog does not hold up the
        // local store that follows.
        Platform.runLater(() -> Dialogs.showInfo(
            I18N.translate(StoreRecordingTask.class, "StoreRecordingTask.RemoteStoreFailed.Title"),
            I18N.translate(StoreRecordingTask.class, "StoreRecordingTask.RemoteStoreFailed.Text"),
            "StoreRecordingRemoteFailedDialog"
        ));
        // An exception from the local store is not caught here and fails the task.
        storeLocal();
      }
    }
  }

  private void storeRemote() throws IOException {
    SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Remote).storeRecording(data.getRecording(), data);
    storedRemotely = true;

    SemaFTServiceLocator.getService(IAuditMessageService.class)
        .storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createStoreRecordingAuditMessage(data.getRecording()));

    // reload the stored recording from the server
    final Recording recording = SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Remote).getRecording(data.getRecording().getId());
    // Later steps and the published message use the server's copy.
    data.setRecording(recording);
    printAndExport();

    // Published last, so a failure in print or export means no stored message is sent from this
    // path.
    ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createRecordingStoredMessage(data));
  }

  private void storeLocal() throws IOException {
    // Patient and visit are stored before the recording so it can be attached to a visit that
    // exists locally.
    createOrUpdateVisitAndPatient(data.getRecording(), updatePatient);

    SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).storeRecording(data.getRecording(), data);

    final IMessageService messageService = ServiceLookup.lookup(IMessageService.class);
    // Published before the SyncDelayed check, so delayed recordings still announce the store.
    messageService.publish(MessageFactory.createRecordingStoredMessage(data));

    // delayed recordings skip audit, sync trigger, print and export here
    if (data.getRecording().getSynced() == ERecordingSyncState.SyncDelayed) {
      return;
    }

    SemaFTServiceLocator.getService(IAuditMessageService.class)
        .storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createStoreRecordingAuditMessage(data.getRecording()));

    // Triggers a sync only if a SyncRecordingService is registered; otherwise nothing happens.
    ServiceLookup.lookupOptional(SyncRecordingService.class).ifPresent(SyncRecordingService::triggerSync);

    // reload the stored recording from the local store
    final Recording recording = SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).getRecording(data.getRecording().getId());
    data.setRecording(recording);

    printAndExport();
  }

  /**
   * Creates the patient and visit locally when their UIDs are unknown and links the recording to
   * the visit. A new patient without a patient id gets a random UUID, and the recording is marked
   * as an emergency with the value 1. An existing patient is only updated when updatePatient is
   * true.
   */
  private void createOrUpdateVisitAndPatient(final Recording recording, final boolean updatePatient) {
    Patient patient = recording.getVisit().getPatient();
    final Patient existingPatient = SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).getPatientByUID(patient.getId());
    if (existingPatient == null) {
      if (Strings.isEmpty(patient.getPatientId())) {
        patient.setPatientId(UUID.randomUUID().toString());
        recording.setEmergency((byte)1);
      }
      SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).storePatient(patient);
      SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(
          ServiceLookup.lookup(AuditMessageFactory.class).createStorePatientOfflineAuditMessage(patient));
    } else {
      if(updatePatient) {
        updatePatientIfNecessary(recording.getVisit().getPatient());
      }
    }
    Visit visit = recording.getVisit();
    if (visit.getStartTime() == null) {
      // A visit without a start time gets the current time before it is looked up or stored.
      visit.setStartTime(ZonedDateTime.now());
    }
    final Visit existingVisit = SemaFTServiceLocator.getService(IVisitService.class, EServiceType.Local).getVisitByUID(visit.getId());
    if (existingVisit == null) {
      // From here on the returned stored visit is used, so the audit message and the recording
      // link refer to it.
      visit = SemaFTServiceLocator.getService(IVisitService.class, EServiceType.Local).storeVisit(visit);
      SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(
          ServiceLookup.lookup(AuditMessageFactory.class).createStoreVisitOfflineAuditMessage(visit));
    }
    // Removing before adding ensures that the recording is attached to this visit object.
    visit.removeRecording(recording);
    visit.addRecording(recording);
  }

  /**
   * Merges the recording's patient data into the stored patient. Gender, ethnicity and birthdate
   * are filled only when the stored value is Undefined or null, and are never overwritten. Height,
   * weight and pacemaker always take the incoming values. For example, a stored Male patient with
   * weight 70 and an incoming Female with weight 72 keeps Male, gets weight 72, and is saved.
   * Nothing is written or audited unless the model reports a change.
   */
  private void updatePatientIfNecessary(final Patient patient) {
    final Patient dbPatient = SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).getPatientByUID(patient.getId());
    if (dbPatient == null) {
      // Only reached if the patient vanished after the lookup in createOrUpdateVisitAndPatient,
      // which calls this only for an existing patient.
      throw new PersistenceException("Patient to update not found");
    }

    final PatientModel modelForDirtyCheck = new PatientModel();
    // The model starts from the stored values, so isDirty reflects only the values applied below.
    modelForDirtyCheck.fillModelWithPatientData(dbPatient);

    // set the new values on the model so the dirty check can detect changes
    if (dbPatient.getGender() == EGender.Undefined) {
      modelForDirtyCheck.genderProperty().set(patient.getGender());
    }
    if (dbPatient.getEthnicity() == EEthnicity.Undefined) {
      modelForDirtyCheck.ethnicityProperty().set(patient.getEthnicity());
    }
    if (dbPatient.getBirthdate() == null) {
      modelForDirtyCheck.dateOfBirthProperty().set(patient.getBirthdate());
    }
    modelForDirtyCheck.patientHeightProperty().set(patient.getHeight());
    modelForDirtyCheck.patientWeightProperty().set(patient.getWeight());
    modelForDirtyCheck.patientPacemakerProperty().set(patient.getPacemaker());

    // Applies the same conditions as the model, so the saved patient matches what the dirty check
    // saw.
    if (modelForDirtyCheck.isDirty()) {
      if (dbPatient.getGender() == EGender.Undefined) {
        dbPatient.setGender(patient.getGender());
      }
      if (dbPatient.getEthnicity() == EEthnicity.Undefined) {
        dbPatient.setEthnicity(patient.getEthnicity());
      }
      if (dbPatient.getBirthdate() == null) {
        dbPatient.setBirthdate(patient.getBirthdate());
      }
      dbPatient.setHeight(patient.getHeight());
      dbPatient.setWeight(patient.getWeight());
      dbPatient.setPacemaker(patient.getPacemaker());
      SemaFTServiceLocator.getService(IPatientService.class, EServiceType.Local).updatePatient(dbPatient);
      SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(
          ServiceLookup.lookup(AuditMessageFactory.class).createUpdatePatientAuditMessage(dbPatient));
    }
  }

  private void printAndExport() {
    // Returns before getExportData, so a missing converter only fails the task when export or
    // print was requested.
    if (!exportAfterStoring && !printAfterRecording) {
      return;
    }
    final IReportDataModel exportData = getExportData();
    if (exportAfterStoring) {
      // Export runs before print, so a missing report format below still leaves the export done.
      ServiceLookup.lookup(IEmrExporter.class).export(data.getRecording(), exportData);
    }
    if (printAfterRecording) {
      final ReportConfig reportConfig = new ReportConfigurationLoader(exportData.getRecording().getRecordingType())
          .loadPrintReportConfiguration(exportData.getLeadConfiguration());
      final IReportFormat format = getDefaultReportFormat(
          exportData.getRecording().getRecordingType(),
          exportData.getLeadConfiguration());
      // Without a format, the error is logged and shown, print is skipped and the store still
      // counts as successful.
      if (format == null) {
        LOG.error("No report format configured for recordingtype {} and leadconfig {}",
            exportData.getRecording().getRecordingType(),
            exportData.getLeadConfiguration());
        Dialogs.showErrorBalloon(
            I18N.translate(StoreRecordingTask.class, "StoreRecordingTask.NoReportFormat.Title"),
            I18N.translate(StoreRecordingTask.class, "StoreRecordingTask.NoReportFormat.Text"));
        return;
      }
      // Prints on the task thread and returns once printing is done, using the PDF and printer
      // choices from the report settings.
      new PrintReportService().printSynchronous(
          format,
          exportData,
          reportConfig,
          true,
          ReportSettings.PDF_CONFORMANCE.get(),
          ReportSettings.USE_DEFAULT_PRINTER.get(),
          ReportSettings.SELECTED_PRINTER.get());
    }
  }

  /**
   * Picks the first format configured for the recording type and the name of the lead
   * configuration's group. Returns null when none is configured.
   */
  private IReportFormat getDefaultReportFormat(final ERecordingType recordingType, final ELeadConfiguration leadConfig) {
    final ReportFormatSetting setting = ReportSettings.REPORT_FORMATS.get();
    final List<IReportFormat> formats = setting.getReportFormats(recordingType, leadConfig.getLeadGroup().name());
    if (formats.isEmpty()) {
      return null;
    } else {
      return formats.get(0);
    }
  }

  /**
   * Uses the first registered converter whose supported type equals the recording's type, so with
   * several matches the lookup order decides. Throws UnsupportedOperationException when no
   * converter matches.
   */
  private IReportDataModel getExportData() {
    final Collection<? extends IRecordingDataToExportConverter<RecordingData, IReportDataModel>> converters =
        ServiceLookup.lookupAll(IRecordingDataToExportConverter.class);

    for (final IRecordingDataToExportConverter<RecordingData, IReportDataModel> converter : converters) {
      if (converter.getSupportedRecordingType() == data.getRecordingType()) {
        return converter.convert(data);
      }
    }
    throw new UnsupportedOperationException("Export/Print of recording type " + data.getRecordingType() + " not supported");
  }

}

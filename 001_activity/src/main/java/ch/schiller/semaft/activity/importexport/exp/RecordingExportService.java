/*
 * Runs recording exports in the background as a JavaFX Service whose value is the list of
 * per-recording results. createTask takes a snapshot of the selected entries and of the current
 * format, storage manager and option flags, so changes made while a task runs only affect the next
 * start. For each recording, the task reloads it, masks it if asked, checks licences, writes it in
 * the chosen format and stores an audit message. Progress reaches the handler as ExportEvents on
 * the FX thread, and a failure in one recording becomes an error result rather than ending the
 * run.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.Address;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.license.model.EOption;
import ch.schiller.licensing.simple.exception.LicenseException;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.semaft.activity.importexport.EImportExportState;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.utils.RecordingPatternReplacer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.event.EventType;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The task sets this value at the end and also pushes partial result lists through updateValue
 * while it runs.
 */
final class RecordingExportService extends Service<List<ExportFileResult>> {

  // Data Model ---------------------------------------------------------------

  private final RecordingExportModel dataModel;

  // Properties ---------------------------------------------------------------

  private final BooleanProperty removeSystemIdentifiers = new SimpleBooleanProperty();
  /**
   * Read once per task in createTask; when true, every recording is masked before it is written.
   */
  private final BooleanProperty anonymize = new SimpleBooleanProperty();
  private final ObjectProperty<EExportFormat> exportFormat = new SimpleObjectProperty<>();
  /**
   * Must hold a value before the service starts, because the task constructor rejects null.
   */
  private final ObjectProperty<IStorageManager> storageManager = new SimpleObjectProperty<>();
  /**
   * May stay null; the task then posts no events.
   */
  @Nullable
  private EventHandler<ExportEvent> eventHandler;

  // Constructors -------------------------------------------------------------

  RecordingExportService(RecordingExportModel dataModel) {
    // The model is only read, in createTask, to find the files to export.
    this.dataModel = dataModel;
  }

  // Getters / Setters --------------------------------------------------------

  public BooleanProperty anonymizeProperty() {
    return anonymize;
  }

  /**
   * Must be set before start, because a null format makes the task constructor throw
   * NullPointerException.
   */
  public ObjectProperty<EExportFormat> exportFormatPropery() {
    return this.exportFormat;
  }

  public ObjectProperty<IStorageManager> storageManagerProperty() {
    return this.storageManager;
  }

  public BooleanProperty removeSystemIdentifiersProperty() {
    return removeSystemIdentifiers;
  }

  // Other Methods ------------------------------------------------------------

  public void setOnExportEvent(EventHandler<ExportEvent> eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Invoked by Service on each start or restart. Keeps only entries whose selected flag is true,
   * in the model's sorted order. For example, sorted [A, B, C] with only A and C selected gives
   * [A, C].
   */
  @Override
  protected Task<List<ExportFileResult>> createTask() {
    List<ExportFile> filesToExport = dataModel.getSortedExports().stream().filter(
        file -> file.selectedProperty().get()).collect(Collectors.toList());
    return new RecordingExportTask(
        filesToExport,
        anonymize.get(),
        removeSystemIdentifiers.get(),
        exportFormat.get(),
        storageManager.get(),
        eventHandler);
  }

  /**
   * Recording export task, which exports the recordings in a separate background thread.
   */
  private static final class RecordingExportTask extends Task<List<ExportFileResult>> {

    // Fields -----------------------------------------------------------------

    private static final Logger LOG = LoggerFactory.getLogger(RecordingExportTask.class);
    /**
     * In a name mask, this character copies the name's character at the same index; every other
     * mask character is written unchanged.
     */
    private static final char ANONYMIZE_PLACEHOLDER = '?';
    private final List<ExportFile> filesToExport;
    private final EventHandler<ExportEvent> eventHandler;
    private final boolean anonymize;
    private final boolean removeSystemIdentifiers;
    private final EExportFormat exportFormat;
    private final IStorageManager storageManager;

    // Constructors -----------------------------------------------------------

    public RecordingExportTask(
        List<ExportFile> filesToExport,
        boolean anonymize,
        boolean removeSystemIdentifiers,
        EExportFormat exportFormat,
        IStorageManager storageManager,
        EventHandler<ExportEvent> eventHandler) {
      // Copies the list, so later changes to the caller's list do not affect the running export.
      this.filesToExport = new ArrayList<>(filesToExport);
      this.anonymize = anonymize;
      this.removeSystemIdentifiers = removeSystemIdentifiers;
      this.exportFormat = Objects.requireNonNull(exportFormat);
      this.storageManager = Objects.requireNonNull(storageManager);
      this.eventHandler = eventHandler;
    }

    // Overridden Methods -----------------------------------------------------

    @Override
    protected List<ExportFileResult> call() throws Exception {
      List<ExportFileResult> results = new ArrayList<>();

      // Files are exported one after another in list order.
      for (ExportFile exportFile : filesToExport) {
        // check for cancel
        if (isCancelled()) {
          break;
        }

        // Entries already in the Done state are skipped and add no result, so starting again after
        // a partial run exports only the remaining files.
        if (exportFile.stateProperty().get() != EImportExportState.Done) {
          ExportFileResult result = exportRecording(exportFile);

          results.add(result);

          // update result list value
          updateValue(new ArrayList<>(results));
        }
      }

      // Holds one result per attempted file, in list order.
      return results;
    }

    private ExportFileResult exportRecording(ExportFile exportFile) {
      // Posted before any loading, so the handler knows which recording is being worked on.
      fireStateChangeEvent(exportFile, ExportEvent.EXPORT_PROCESSING);

      try {
        IRecordingService recordingService = SemaFTServiceLocator.getService(
            IRecordingService.class);
        // Loads the full recording by id for every file. A null result is turned into a
        // PersistenceException and so into an error result.
        Recording fullExportRecording = recordingService.getRecording(exportFile.getRecording()
                                                                          .getId());

        if (fullExportRecording == null) {
          throw new PersistenceException("Recording no longer available");
        }

        // Masking happens before the format switch, so all three formats receive the masked data.
        if (anonymize) {
          anonymize(fullExportRecording);
        }

        switch (exportFormat) {
          case Sema3:
            exportSema3(fullExportRecording);
            break;

          case Dicom:
            exportDicom(fullExportRecording);
            break;

          case Aecg:
            exportAecg(fullExportRecording);
            break;
          default:
            throw new IllegalStateException("Export format not handled: "
                                                + RecordingExportSettings.EXPORT_FORMAT.get());
        }

        // The audit message is stored only after the export call returns. If storing it fails, the
        // catch below still reports the recording as an error.
        IAuditMessageService auditMessageService = SemaFTServiceLocator.getService(
            IAuditMessageService.class);
        auditMessageService.storeAuditMessage(
            ServiceLookup.lookup(AuditMessageFactory.class)
                         .createRecordingExportAuditMessage(fullExportRecording));

        fireStateChangeEvent(exportFile, ExportEvent.EXPORT_DONE);
      } catch (Exception ex) {
        LOG.error("Export of recording with UUID [" + exportFile.getRecording().getId() + "] failed",
                  ex);
        String message = createErrorMessage(exportFile, ex);
        fireStateChangeEvent(exportFile, ExportEvent.EXPORT_ERROR, message);
        return ExportFileResult.error(exportFile.getRecording(), message);
      }

      return ExportFileResult.success(exportFile.getRecording());
    }

    /**
     * Only the Sema3 path clears the job id and internal recording id when removeSystemIdentifiers
     * is set; the DICOM and aECG paths leave them unchanged.
     */
    private void exportSema3(Recording exportRecording) throws IOException {
      if (removeSystemIdentifiers) {
        exportRecording.setJobId(null);
        exportRecording.setInternalRecordingId(null);
      }

      storageManager.exportRecordingAsSema3(exportRecording, resolveDestination(exportRecording));
    }

    /**
     * Requires the DICOM basic option for every recording, and also the exercise option when the
     * recording type is ExerciseECG. A missing option throws LicenseException before the storage
     * manager is called.
     */
    private void exportDicom(Recording exportRecording)
        throws IOException, LicenseException {

      if (!ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.DicomBasicExport)) {
        throw new LicenseException("No license available for DICOM Basic export");
      }

      if (exportRecording.getRecordingType() == ERecordingType.ExerciseECG && !ServiceLookup
          .lookup(ILicenseService.class)
          .hasOption(EOption.DicomExerciseEcgExport)) {
        throw new LicenseException("No license available for DICOM Exercise ECG export");
      }

      // filterData is passed as a callback that the storage manager can apply to the RecordingData
      // it handles; the Sema3 path passes no such callback.
      storageManager.exportRecordingAsDicom(
          exportRecording, this::filterData, resolveDestination(exportRecording));
    }

    /**
     * Requires the HL7 aECG option; without it, the storage manager is never called.
     */
    private void exportAecg(Recording exportRecording) throws IOException, LicenseException {

      if (!ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.HL7AEcgExport)) {
        throw new LicenseException("No license available for HL7 AECG export");
      }

      storageManager.exportRecordingAsAecg(
          exportRecording, this::filterData, resolveDestination(exportRecording));
    }

    /**
     * Chooses the filter setting by data type: resting, resting rhythm or exercise. Any other
     * RecordingData is left unchanged.
     */
    private void filterData(RecordingData recordingData) {
      if (recordingData instanceof RestingEcgData) {
        filterRestingEcgData((RestingEcgData) recordingData);
      } else if (recordingData instanceof RestingRhythmEcgData) {
        filterRhythmEcgData((RestingRhythmEcgData) recordingData);
      } else if (recordingData instanceof ExerciseEcgData) {
        filterExerciseEcgData((ExerciseEcgData) recordingData);
      }
    }

    /**
     * Replaces the rhythm sample list with a filtered one, using the resting filter setting as it
     * stands when the callback runs.
     */
    private void filterRestingEcgData(RestingEcgData restingEcgData) {
      restingEcgData.setRhythmSampleList(
          getFilteredSampleList(
              restingEcgData.getRhythmSampleList(),
              restingEcgData,
              ExportSettings.RESTING_FILTER.get()));
    }

    private void filterRhythmEcgData(RestingRhythmEcgData restingRhythmEcgData) {
      restingRhythmEcgData.setRhythmSampleList(
          getFilteredSampleList(
              restingRhythmEcgData.getRhythmSampleList(),
              restingRhythmEcgData,
              ExportSettings.RESTING_RHYTHM_FILTER.get()));
    }

    private void filterExerciseEcgData(ExerciseEcgData exerciseEcgData) {
      exerciseEcgData.setRhythmSampleList(
          getFilteredSampleList(
              exerciseEcgData.getRhythmSampleList(),
              exerciseEcgData,
              ExportSettings.EXERCISE_FILTER.get()));
    }

    /**
     * Creates a new CombinedApplicationFilter on each call. It receives the samples, the
     * recording, the powerline filter shown for the data and the chosen filter setting, and its
     * output replaces the caller's rhythm list.
     */
    private IImmutableSampleList2D getFilteredSampleList(
        IImmutableSampleList2D sampleList,
        RecordingData recordingData,
        EApplicableFilter applicableFilter) {

      CombinedApplicationFilter filter = new CombinedApplicationFilter();
      return filter.process(
          sampleList,
          recordingData.getRecording(),
          recordingData.getDisplayedPowerlineFilter(),
          applicableFilter);
    }

    /**
     * Builds the target folder. A blank SUB_FOLDER_NAME gives the PATH setting alone; otherwise
     * the pattern is filled in from this recording's data and resolved under PATH. If the
     * filled-in pattern is blank, the method returns null.
     */
    private Path resolveDestination(Recording recording) {
      Path destination = Paths.get(RecordingExportSettings.PATH.get());

      String subFolderName = RecordingExportSettings.SUB_FOLDER_NAME.get();

      if (Strings.isBlank(subFolderName)) {
        return destination;
      }

      String resolvedSubFolderName = RecordingPatternReplacer.replacePatternWithRecordingData(
          RecordingExportSettings.SUB_FOLDER_NAME.get(),
          recording);

      if (Strings.isBlank(resolvedSubFolderName)) {
        return null;
      }

      return destination.resolve(resolvedSubFolderName);
    }

    private void anonymize(Recording recording) {
      // With REPLACE_IDS on (its default), the visit and patient ids become random UUIDs, so two
      // exports of the same patient no longer share an id.
      if (RecordingExportSettings.REPLACE_IDS.get()) {
        recording.getVisit().setVisitId(UUID.randomUUID().toString());
        recording.getVisit().getPatient().setPatientId(UUID.randomUUID().toString());
      }

      // Each name is rebuilt from its mask; an empty or missing mask sets the name to null.
      recording.getVisit().getPatient().setFirstname(anonymizeName(
          RecordingExportSettings.FIRST_NAME_MASK.get(),
          recording.getVisit().getPatient().getFirstname()));
      recording.getVisit().getPatient().setMiddlename(anonymizeName(
          RecordingExportSettings.MIDDLE_NAME_MASK.get(),
          recording.getVisit().getPatient().getMiddlename()));
      recording.getVisit().getPatient().setLastname(anonymizeName(
          RecordingExportSettings.LAST_NAME_MASK.get(),
          recording.getVisit().getPatient().getLastname()));

      // The remaining identifying fields are set to null, the address is swapped for a new empty
      // Address, and the order and study ids are cleared.
      recording.getVisit().getPatient().setAlternatePatientId(null);
      recording.getVisit().getPatient().setSocialSecurityNumber(null);
      recording.getVisit().getPatient().setAccountNumber(null);

      recording.getVisit().getPatient().setPrefixname(null);
      recording.getVisit().getPatient().setSuffixname(null);
      recording.getVisit().getPatient().setMaidenname(null);
      recording.getVisit().getPatient().setSalutation(null);
      recording.getVisit().getPatient().setInitials(null);

      recording.getVisit().getPatient().setAddress(new Address());
      recording.getVisit().getPatient().setPhoneNumber(null);
      recording.getVisit().getPatient().setEmail(null);

      recording.setOrderId(null);
      recording.setStudyId(null);
    }

    /**
     * Walks the mask, not the name, so '?' positions beyond the end of the name are dropped. With
     * mask "??XXXX", "Miller" gives "MiXXXX", "A" gives "AXXXX", and a null name gives "XXXX".
     */
    private String anonymizeName(String nameMask, String nameToAnonymize) {
      if (nameMask == null || nameMask.isEmpty()) {
        return null;
      }

      StringBuilder anonymizedName = new StringBuilder();

      for (int i = 0; i < nameMask.length(); i++) {
        if (nameMask.charAt(i) == ANONYMIZE_PLACEHOLDER) {
          if (nameToAnonymize != null
                  && i < nameToAnonymize.length()) {
            anonymizedName.append(nameToAnonymize.charAt(i));
          }
        } else {
          anonymizedName.append(nameMask.charAt(i));
        }
      }

      return anonymizedName.toString();
    }

    /**
     * Converts the recording start time to the system time zone, formats it with the regional
     * date-time formatter, and fills the translated template with the recording type, that date
     * and the exception message.
     */
    private String createErrorMessage(ExportFile exportFile, Throwable ex) {
      LocalDateTime startTime = exportFile.getStartTime()
                                          .withZoneSameInstant(ZoneId.systemDefault())
                                          .toLocalDateTime();
      String type = EnumTranslator.translate(exportFile.getType());
      String dateString = startTime.format(SemaRegionalSettings.DATE_TIME_FORMATTER.get());
      return I18N.translate(RecordingExportTask.class,
                            "RecordingExportTask.ExportError.Text",
                            type,
                            dateString,
                            ex.getMessage());
    }

    private void fireStateChangeEvent(ExportFile recording, EventType<ExportEvent> newState) {
      fireStateChangeEvent(recording, newState, null);
    }

    private void fireStateChangeEvent(
        ExportFile exportFile,
        EventType<ExportEvent> newState,
        @Nullable String message) {
      // Every event carries the entry's recording; only the error path passes a message.
      fireExportEvent(new ExportEvent(newState, exportFile.getRecording(), message));
    }

    /**
     * The handler runs on the FX application thread through Platform.runLater, since the task
     * itself runs on a background thread. With no handler set, events are dropped.
     */
    private void fireExportEvent(ExportEvent exportEvent) {
      if (eventHandler != null) {
        Platform.runLater(() -> eventHandler.handle(exportEvent));
      }
    }
  }
}

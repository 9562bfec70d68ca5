/*
 * Runs the screen that imports recordings from a chosen directory. A scan service lists the import
 * files into the shared model, and the file table shows them with a per-file selection flag. An
 * optional rescue box lets the user find a patient, load that patient's visits and assign a visit
 * to the highlighted file. Import events from the import service update each file's state and the
 * log. Controls are wired in onCreate through the base view's when-displayed helpers, so every
 * field below except the listeners and the model stays null until onCreate has run, and onStart,
 * onResume and onStop all rely on that.
 */
package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.MandatoryTextField;
import ch.schiller.fx.components.border.LegendPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.importexport.EImportExportState;
import ch.schiller.semaft.activity.importexport.imp.table.ImportFileTable;
import ch.schiller.semaft.activity.importexport.imp.table.ImportPatientTable;
import ch.schiller.semaft.activity.importexport.imp.table.ImportVisitTable;
import ch.schiller.semaft.activity.patient.searchpatient.search.PatientQuickSearchQueryEntry;
import ch.schiller.semaft.base.services.PatientEntityLoaderService;
import ch.schiller.semaft.settings.rescue.CardbinSettings;
import ch.schiller.services.messaging.EMessageType;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.messaging.Message;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class RecordingImportView extends ActivityView {
  private static final Logger LOG = LoggerFactory.getLogger(RecordingImportView.class);

  /**
   * The listeners are kept as fields so the same instances are handed to addListenerWhenDisplayed.
   */
  private final IMessageListener<Patient> patientCreatedListener = new PatientCreatedListener();
  private final IMessageListener<Patient> patientChangedListener = new PatientChangedListener();
  /**
   * The model is the state shared by this view and the import service: the scanned, selected and
   * sorted import lists, the patient list, the selections and the process flags.
   */
  private final RecordingImportModel dataModel;
  private PatientEntityLoaderService patientService;
  private ImportScanService importScanService;
  private CheckBox format;
  private CheckBox skip;
  private ImportFileTable fileTable;
  private ImportPatientTable patientTable;
  private PatientSearchAction searchAction;
  private ImportVisitTable visitTable;
  private QueryWidget<SimplePatient> queryWidget;
  private Button scanButton;

  public RecordingImportView(
      final Navigator navigator,
      final RecordingImportModel dataModel,
      final RecordingImportService importService) {
    // The import service reports every event through handleImportEvent, which reads fileTable, so
    // events are expected only after onCreate has built the table.
    super(navigator, ERecordingImportViews.Import, ESchillerIcon.IMPORT.createIconLabel());
    this.dataModel = dataModel;
    importService.onImportEventProperty().set(event -> handleImportEvent(event));
  }

  @Override
  protected Region onCreate() {
    // The services are built before any control so that the scan and cancel handlers and the model
    // bindings find them; the success handler refers to visitTable only when a load finishes, by
    // which time the table exists.
    initializeServices();
    final HBox titleBox = createTitleBox();
    final HBox scanBox = createScanBox();
    final HBox contentBox = createContentBox();

    final VBox viewBox = new VBox(titleBox, scanBox, contentBox);
    viewBox.setId("ImportPane");
    viewBox.getStyleClass().add("import-view");
    VBox.setVgrow(contentBox, Priority.ALWAYS);

    register(patientTable);
    register(fileTable);
    register(visitTable);

    bindContentWhenDisplayed(dataModel.getSortedImports(), fileTable.getItems());
    addListenerWhenDisplayed(patientCreatedListener);
    addListenerWhenDisplayed(patientChangedListener);

    return viewBox;
  }

  private void initializeServices() {
    patientService = new PatientEntityLoaderService();
    // Loaded visits are appended here, and the patient selection listener clears the table before
    // each load, so visits of different patients do not mix.
    patientService.setOnSucceeded(
        event -> visitTable.getBackingItems().addAll(patientService.getValue().getVisits()));
    patientService.setOnFailed(
        event -> LOG.error("Failed to load patient", patientService.getException()));

    importScanService = new ImportScanService();
    importScanService.valueProperty().addListener(new ImportScanListener());
    // The scan path is recomputed from the PATH setting whenever the setting changes.
    bindWhenDisplayed(
        importScanService.importPathProperty(),
        Bindings.createObjectBinding(
            () -> Paths.get(RecordingImportSettings.PATH.get()), RecordingImportSettings.PATH));
    // The scan-process flag mirrors whether the scan service is running; the path field, the
    // buttons and the file table are enabled or shown from this flag.
    bindWhenDisplayed(dataModel.scanProcessProperty(), importScanService.runningProperty());
  }

  private HBox createTitleBox() {
    final Label titleLabel = new Label(I18N.translate(RecordingImportView.class, "RecordingImportView.Path.Title"));
    titleLabel.getStyleClass().add("title-label");
    final Label hintLabel = new Label(I18N.translate(RecordingImportView.class, "RecordingImportView.Path.Hint"));
    hintLabel.getStyleClass().add("hint-label");

    final HBox titleBox = new HBox(titleLabel, hintLabel);
    titleBox.getStyleClass().add("title-box");
    HBox.setHgrow(titleLabel, Priority.NEVER);
    HBox.setHgrow(hintLabel, Priority.ALWAYS);

    return titleBox;
  }

  private HBox createScanBox() {
    final ValidationSupport validation = new ValidationSupport();
    // The validator reports the same error for a path that does not exist, for a path that names a
    // file rather than a directory, and for a string Paths.get rejects with InvalidPathException.
    // For example, an existing file path passes Files.exists but fails Files.isDirectory, so it is
    // flagged.
    final MandatoryTextField pathField = new MandatoryTextField(validation, 1000, (control, value) -> {
      ValidationResult result = new ValidationResult();
      try {
        final Path path = Paths.get(value);

        result.addErrorIf(
            control,
            I18N.translate(RecordingImportView.class, "RecordingImportView.InvalidPath.Text"),
            !Files.exists(path) || !Files.isDirectory(path));
      } catch (InvalidPathException ex) {
        result.add(
            ValidationMessage.error(
                control,
                I18N.translate(RecordingImportView.class, "RecordingImportView.InvalidPath.Text")));
      }

      return result;
    });

    pathField.setId("PathTextField");
    pathField.setMaxWidth(Double.MAX_VALUE);
    // The field text and the PATH setting follow each other in both directions, so picking a
    // directory with the chooser also updates the field.
    bindBidirectionalWhenDisplayed(pathField.validatedTextProperty(), RecordingImportSettings.PATH);
    bindWhenDisplayed(
        pathField.disableProperty(),
        dataModel.scanProcessProperty().or(dataModel.importProcessProperty()));

    scanButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.REFRESH));
    scanButton.setId("StartScanButton");
    // Both lists are emptied before the restart. Service.restart resets the value to null, so the
    // scan listener then sees a null old value and adds every file found as new.
    scanButton.setOnAction(
        event -> {
          dataModel.getSearchedImports().clear();
          dataModel.getSelectedImports().clear();
          importScanService.restart();
        });
    // Pressing Enter in the path field runs the scan button's handler only while that button is
    // enabled; otherwise the bound handler is null and Enter does nothing.
    pathField
        .onActionProperty()
        .bind(
            Bindings.when(scanButton.disabledProperty().not())
                .then(scanButton.onActionProperty())
                .otherwise((EventHandler<ActionEvent>) null));
    // The scan and cancel buttons take turns: scan is shown while idle and cancel while scanning.
    // Managed is bound along with visible, so the hidden button takes no layout space.
    bindWhenDisplayed(scanButton.managedProperty(), dataModel.scanProcessProperty().not());
    bindWhenDisplayed(scanButton.visibleProperty(), dataModel.scanProcessProperty().not());
    // A scan cannot start while a scan or import runs, nor while the validated text is null.
    bindWhenDisplayed(
        scanButton.disableProperty(),
        dataModel
            .scanProcessProperty()
            .or(dataModel.importProcessProperty().or(pathField.validatedTextProperty().isNull())));

    final Button selectDirButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.FOLDER));
    selectDirButton.setId("SelectDirectoryButton");
    selectDirButton.setOnAction(
        event -> {
          final DirectoryChooser dc = new DirectoryChooser();
          dc.setTitle(I18N.translate(RecordingImportView.class, "RecordingImportView.ChooseDirectory.Text"));
          // The chooser opens at the stored directory only when the setting holds a valid path.
          if (RecordingImportSettings.PATH.isValid()) {
            dc.setInitialDirectory(RecordingImportSettings.PATH.getAsFile());
          }
          final File file = dc.showDialog(null);
          // A cancelled dialog returns null and changes nothing; a chosen directory is stored and
          // scanned at once.
          if (file != null) {
            RecordingImportSettings.PATH.setFile(file);
            scanButton.fire();
          }
        });
    bindWhenDisplayed(
        selectDirButton.disableProperty(),
        dataModel.scanProcessProperty().or(dataModel.importProcessProperty()));

    final Button cancelButton =
        new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES));
    cancelButton.setId("StopScanButton");
    bindWhenDisplayed(cancelButton.visibleProperty(), dataModel.scanProcessProperty());
    bindWhenDisplayed(cancelButton.managedProperty(), dataModel.scanProcessProperty());
    // Cancelling stops the running scan service.
    cancelButton.setOnAction(event -> importScanService.cancel());

    final HBox scanBox = new HBox(pathField, selectDirButton, scanButton, cancelButton);
    scanBox.getStyleClass().add("scan-box");
    HBox.setHgrow(pathField, Priority.ALWAYS);
    HBox.setHgrow(selectDirButton, Priority.NEVER);
    HBox.setHgrow(scanButton, Priority.NEVER);

    return scanBox;
  }

  private HBox createContentBox() {
    /*
     * === FILE TABLE ===
     */
    fileTable = new ImportFileTable();
    fileTable.setId("ImportFileTable");
    // The table's backing items and the model's searched imports stay in step both ways, while the
    // displayed items follow the sorted list bound in onCreate.
    bindContentBidirectionalWhenDisplayed(fileTable.getBackingItems(), dataModel.getSearchedImports());
    // Files can be edited only while neither a scan nor an import runs.
    bindWhenDisplayed(
        fileTable.editableProperty(),
        dataModel.scanProcessProperty().or(dataModel.importProcessProperty()).not());
    // The model's selected import file follows whatever row is highlighted in the file table.
    bindWhenDisplayed(
        dataModel.selectedImportFileProperty(), fileTable.getSelectionModel().selectedItemProperty());

    /*
     * === RESCUE BOX ===
     */
    final LegendPane<VBox> assignPane = new LegendPane<>(
        I18N.translate(RecordingImportView.class, "RecordingImportView.AssignBox.Title"),
        createAssignBox(),
        Pos.TOP_LEFT);

    /*
     * === OPTION BOX ===
     */
    final LegendPane<VBox> optionPane = new LegendPane<>(
        I18N.translate(RecordingImportView.class, "RecordingImportView.OptionBox.Title"),
        createOptionBox(),
        Pos.TOP_LEFT);

    final VBox rescueBox = new VBox(assignPane, optionPane);
    rescueBox.getStyleClass().add("rescue-box");
    // The whole assign and option area is hidden, and takes no space, unless the SUPPORT_CARDBIN
    // setting is on.
    bindWhenDisplayed(rescueBox.visibleProperty(), CardbinSettings.SUPPORT_CARDBIN);
    bindWhenDisplayed(rescueBox.managedProperty(), CardbinSettings.SUPPORT_CARDBIN);

    final HBox contentBox = new HBox(fileTable, rescueBox);
    contentBox.getStyleClass().add("content-box");
    HBox.setHgrow(fileTable, Priority.ALWAYS);
    HBox.setHgrow(rescueBox, Priority.NEVER);

    return contentBox;
  }

  private VBox createAssignBox() {
    patientTable = new ImportPatientTable();
    patientTable.setId("ImportPatientTable");
    // The model's selected patient follows the patient table selection, and the listener below
    // reacts to each change.
    bindWhenDisplayed(dataModel.selectedPatientProperty(), patientTable.getSelectionModel().selectedItemProperty());
    bindContentBidirectionalWhenDisplayed(patientTable.getBackingItems(), dataModel.getPatients());

    visitTable = new ImportVisitTable();
    visitTable.setId("ImportVisitTable");
    bindWhenDisplayed(dataModel.selectedVisitProperty(), visitTable.getSelectionModel().selectedItemProperty());

    dataModel.selectedPatientProperty().addListener((observable, oldValue, newValue) -> {
      // Visits of the previous patient are cleared at once. With no patient selected a running
      // load is cancelled and the visit table stays empty.
      visitTable.getBackingItems().clear();
      if (newValue != null) {
        // Each new selection starts a load of that patient; its visits arrive through the success
        // handler.
        patientService.loadPatient(newValue);
      } else {
        patientService.cancel();
      }
    });

    queryWidget = new QueryWidget<>();
    final PatientQuickSearchQueryEntry quickSearch =
        new PatientQuickSearchQueryEntry(null, RecordingImportSettings.PATIENT_TABLE_LAYOUT);
    // Only the visit id and date of birth search fields are hidden here; the rest of the quick
    // search stays as configured.
    quickSearch.visitIdVisibleProperty().set(false);
    quickSearch.dateOfBirthVisibleProperty().set(false);
    queryWidget.addSearch(quickSearch);
    // The search action fills the model's patient list, which the patient table shows; reset
    // simply empties that list.
    searchAction = new PatientSearchAction(queryWidget, dataModel.getPatients(), patientTable);
    queryWidget.setOnSearchAction(searchAction);
    queryWidget.setOnResetAction(event -> dataModel.getPatients().clear());
    register(queryWidget);

    final Button assignButton = new Button(
        I18N.translate(RecordingImportView.class, "RecordingImportView.AssignButton.Text"),
        SchillerIconViewFactory.createGlyph(ESchillerIcon.MERGE));
    assignButton.setId("AssignButton");
    assignButton.getStyleClass().add("assign-button");
    bindWhenDisplayed(assignButton.disableProperty(), dataModel.canAssignProperty().not());
    // The assign button is enabled only while the model's canAssign flag holds; it assigns the
    // selected visit to the highlighted import file.
    assignButton.setOnAction(
        event ->
            dataModel.getSelectedImportFile().setAssignment(dataModel.getSelectedVisit(), true));

    final VBox assignBox = new VBox(queryWidget, patientTable, visitTable, assignButton);
    assignBox.getStyleClass().add("assign-box");
    VBox.setVgrow(queryWidget, Priority.NEVER);
    VBox.setVgrow(patientTable, Priority.ALWAYS);
    VBox.setVgrow(visitTable, Priority.ALWAYS);
    VBox.setVgrow(assignButton, Priority.NEVER);

    return assignBox;
  }

  private VBox createOptionBox() {
    format = new CheckBox(CardbinSettings.FORMAT_CARDBIN.getDisplayName());
    format.setId("FormatCardBinCheckBox");
    // The model options follow the check boxes, which onStart seeds from the settings.
    bindWhenDisplayed(dataModel.formatCardBinProperty(), format.selectedProperty());

    skip = new CheckBox(CardbinSettings.SKIP_SHORT_CARDBIN.getDisplayName());
    skip.setId("SkipShortRecordingsCheckBox");
    bindWhenDisplayed(dataModel.skipShortRecordingsProperty(), skip.selectedProperty());

    final VBox optionBox = new VBox(format, skip);
    optionBox.getStyleClass().add("option-box");

    return optionBox;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The check boxes are reset to the stored settings on each start, so the model options start
    // from the settings each time.
    format.setSelected(CardbinSettings.FORMAT_CARDBIN.get());
    skip.setSelected(CardbinSettings.SKIP_SHORT_CARDBIN.get());
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reselects in the table the patient the model still holds when the two differ; the equality
    // check skips a needless select, which would reload the patient's visits.
    if (!Objects.equals(
        patientTable.getSelectionModel().getSelectedItem(), dataModel.selectedPatientProperty().get())) {
      patientTable.getSelectionModel().select(dataModel.selectedPatientProperty().get());
    }

    // Scans automatically on resume when a valid path is set and nothing has been scanned yet.
    if (RecordingImportSettings.PATH.isValid() && dataModel.getSearchedImports().isEmpty()) {
      scanButton.fire();
    }
  }

  @Override
  public void onStop() {
    // The query widget is reset before the base stop runs.
    queryWidget.reset();
    super.onStop();
  }

  private void handleImportEvent(final ImportEvent event) {
    // Message events only add to the log; every other event type changes the state of one file.
    if (event.getEventType() != ImportEvent.IMPORT_MESSAGE) {

      int index = -1;

      // Finds the file by a linear search on path over the displayed, sorted items; an event whose
      // path is not listed is ignored.
      for (int idx = 0; idx < fileTable.getItems().size(); idx++) {
        final ImportFile importFile = fileTable.getItems().get(idx);
        if (Objects.equals(importFile.getPath(), event.getPath())) {
          index = idx;
          break;
        }
      }

      if (index < 0) {
        return;
      }

      if (event.getEventType() == ImportEvent.IMPORT_PROCESSING) {
        fileTable.getItems().get(index).stateProperty().set(EImportExportState.Processing);
      } else if (event.getEventType() == ImportEvent.IMPORT_DONE) {
        fileTable.getItems().get(index).stateProperty().set(EImportExportState.Done);
      } else if (event.getEventType() == ImportEvent.IMPORT_ERROR) {
        fileTable.getItems().get(index).stateProperty().set(EImportExportState.Error);
        // Error events also put their message in the log.
        dataModel.getLogEntries().add(event.getMessage());
      }

      // scroll so that some of the preceding rows remain visible
      final int scrollToIdx = Math.max(index - 20, 0);
      fileTable.scrollTo(scrollToIdx);

    } else {
      dataModel.getLogEntries().add(event.getMessage());
    }
  }

  /**
   * Matches by patient id rather than object identity, then returns the position of the first
   * match in the model's patient list, or -1 when none matches.
   */
  private int indexOfPatient(final Patient patient) {
    final Optional<SimplePatient> result = dataModel
        .getPatients()
        .stream()
        .filter(p -> p.getId().equals(patient.getId()))
        .findFirst();

    if (result.isPresent()) {
      return dataModel.getPatients().indexOf(result.get());
    }

    return -1;
  }

  /**
   * Keeps the model's selected imports in step with one file's check state: the file is added when
   * checked and removed when unchecked.
   */
  private final class SelectedListener implements ChangeListener<Boolean> {
    private final ImportFile importFile;

    public SelectedListener(final ImportFile importFile) {
      this.importFile = importFile;
    }

    @Override
    public void changed(
        final ObservableValue<? extends Boolean> obs, final Boolean oldValue, final Boolean newValue) {
      if (newValue) {
        dataModel.getSelectedImports().add(importFile);
      } else {
        dataModel.getSelectedImports().remove(importFile);
      }
    }
  }

  /**
   * Handles each new scan result by processing only the files not in the previous list. For
   * example, going from [a, b] to [a, b, c] processes only c; after a restart the old value is
   * null, so every file is new.
   */
  private final class ImportScanListener implements ChangeListener<List<ImportFile>> {
    @Override
    public void changed(
        final ObservableValue<? extends List<ImportFile>> obs,
        final List<ImportFile> oldValue,
        final List<ImportFile> newValue) {
      // A null value, such as the one set when the service is reset, is ignored.
      if (newValue == null) {
        return;
      }

      newValue.stream()
          .filter(importFile -> oldValue == null || !oldValue.contains(importFile))
          .forEach(
              importFile -> {
                // Each new file gets its own selection listener and is added both to the searched
                // list and, as selected, to the selected list.
                importFile.selectedProperty().addListener(new SelectedListener(importFile));
                dataModel.getSearchedImports().add(importFile);
                dataModel.getSelectedImports().add(importFile);
              });
    }
  }

  private class PatientCreatedListener implements IMessageListener<Patient> {
    @Override
    public boolean acceptMessage(final Message<Patient> message) {
      // Only stored-patient messages are handled; a patient whose id is already listed is not
      // added twice.
      return message.getType() == EMessageType.PatientStored;
    }

    @Override
    public void messageReceived(final Message<Patient> message) {
      final int idx = indexOfPatient(message.getPayload());
      // ignore if patient is already within list
      if (idx > -1) {
        return;
      }

      dataModel.getPatients().add(new SimplePatient(message.getPayload()));
    }
  }

  private class PatientChangedListener implements IMessageListener<Patient> {
    @Override
    public boolean acceptMessage(Message<Patient> message) {
      // Only updated-patient messages are handled, and only for patients already listed.
      return message.getType() == EMessageType.PatientUpdated;
    }

    @Override
    public void messageReceived(Message<Patient> message) {
      final int idx = indexOfPatient(message.getPayload());

      // ignore if patient is not within list
      if (idx == -1) {
        return;
      }

      // The entry is replaced at the same index so the table keeps its order, and the refresh
      // redraws the row with the new data.
      dataModel.getPatients().set(idx, new SimplePatient(message.getPayload()));
      patientTable.refresh();
    }
  }
}

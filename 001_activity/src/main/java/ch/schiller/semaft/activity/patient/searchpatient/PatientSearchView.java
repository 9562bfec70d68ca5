/*
 * Drives a patient search screen in which a query widget fills the model's patient list, shown in
 * a patient table above a recording table. Selecting a patient restarts a background service that
 * loads that patient's recordings. A 200 ms timer shows a loading placeholder and a wait cursor
 * only when a load is slow, and every load outcome stops that timer. Listeners and bindings are
 * attached in onResume and detached in onPause, so selection and list state survive leaving the
 * view. Message listeners keep both lists in step with patients and recordings stored, updated or
 * deleted elsewhere.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;
import ch.schiller.fx.components.configurabletable.ColumnDefinition;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.EPatientViews;
import ch.schiller.semaft.activity.patient.searchpatient.search.PatientQuickSearchQueryEntry;
import ch.schiller.semaft.activity.patient.table.PatientSearchTableSettings;
import ch.schiller.semaft.activity.patient.table.PatientTable;
import ch.schiller.semaft.activity.recording.table.ERecordingTableColumnDefinitions;
import ch.schiller.semaft.activity.recording.table.RecordingTable;
import ch.schiller.semaft.activity.recording.table.RecordingTableUtils;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.QuickSearchSettings;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.services.messaging.EMessageType;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.messaging.Message;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResult;
import ch.schiller.ui.search.SearchResultBox;
import ch.schiller.ui.search.SearchResultNode;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientSearchView extends ActivityView {

    /**
     * Share out of 100 given to the recording table row when exactly one patient is listed,
     * leaving 15 for the patient row.
     */
    private static final double RECORDINGTABLE_PATIENT_HEIGHT = 85d;

    /**
     * Share out of 100 given to the recording table row when several patients are listed, leaving
     * 65 for the patient row; it is also the starting split.
     */
    private static final double RECORDINGTABLE_PATIENTS_HEIGHT = 35d;

    private static final Logger LOG = LoggerFactory.getLogger(PatientSearchView.class);

    private final PatientSearchModel searchModel;

    private final PatientTable patientTable;

    private final RecordingTable recordingTable;

    private final LoadPatientRecordingsService recordingLoadService;

    /**
     * Shows the wait cursor on the whole application scene while recordingLoaderBusy is true, and
     * the default cursor otherwise.
     */
    private final ChangeListener<Boolean> busyListener = (obs, oldValue, newValue) -> {
        ServiceLookup.lookup(IApplicationWindow.class).getScene()
                .setCursor(newValue ? Cursor.WAIT : Cursor.DEFAULT);
    };

    /**
     * Kept in a field so PatientChangedListener can detach and reattach this exact instance while
     * it replaces a list entry.
     */
    private final ChangeListener<SimplePatient> selectedPatientListener = (observable, oldPatient, newPatient) -> loadRecordings(oldPatient, newPatient);

    /**
     * Attached only between onResume and onPause, so the grid split follows the patient count only
     * while the view is active.
     */
    private final InvalidationListener patientsListener = obs -> layoutTableGrid();

    private final GridPane tableGrid = new GridPane();

    /**
     * Assigned in the constructor because it reads recordingTable, which is only set there; it
     * copies the table's selection into the model on every change.
     */
    private final InvalidationListener selectionListener;

    /**
     * Becomes true only when the load timer fires, so loads that finish within 200 ms never show
     * the placeholder or the wait cursor.
     */
    private final BooleanProperty recordingLoaderBusy = new SimpleBooleanProperty();

    // Shows the loading placeholder only when loading takes longer than the delay
    private final Timeline recordingLoadTimer = new Timeline(new KeyFrame(Duration.millis(200), this::recordingLoadDelayed));

    private final Label loadRecordingLabel = new Label(I18N.translate(PatientSearchView.class, "PatientSearchView.LoadingRecordings"));

    private QueryWidget<SimplePatient> queryWidget;

    private SearchResultNode resultNode;

    private PatientQuickSearchQueryEntry quickSearch;

    /**
     * Recordings to reselect after the next successful load; null or empty makes the success
     * handler select the first row instead.
     */
    private List<SimpleRecording> selectionToRestore;

    public PatientSearchView(PatientSearchModel patientSearchModel, Navigator navigator, Action editPatientAction, Action deletePatientAction, Action analyzeRecordingAction,
                             Action deleteRecordingAction) {
        // The tables are built before initQueryWidget and initRecordingLoadService run, because
        // both of those use them.
        super(navigator, EPatientViews.PatientSearch, SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT_SEARCH));
        searchModel = patientSearchModel;
        patientTable = new PatientTable(editPatientAction, deletePatientAction);
        bindContentBidirectionalWhenDisplayed(patientTable.getBackingItems(), searchModel.getPatients());
        addListenerWhenDisplayed(patientTable.getSelectionModel().selectedItemProperty(), selectedPatientListener);
        register(patientTable);
        recordingTable = new RecordingTable(analyzeRecordingAction, deleteRecordingAction, PatientSearchTableSettings.RECORDING_TABLE_LAYOUT);
        recordingTable.setColumnDefinitions(getRecordingTableColumns());
        recordingTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // While busy the table shows the loading label as its placeholder; otherwise the
        // placeholder is set to null.
        recordingTable.placeholderProperty().bind(Bindings.when(recordingLoaderBusy).then(loadRecordingLabel).otherwise((Label) null));
        recordingTable.addColumnListener(column -> {
            if (column.isVisible()) {
                // Clearing the patient selection reaches loadRecordings with a null patient, which
                // resets the patient model and empties the recording list.
                patientTable.getSelectionModel().clearSelection();
            }
        });

        // Passes a supplier instead of a fixed list, so the result fields are read from the
        // recording table layout setting whenever the service calls it.
        recordingLoadService = new LoadPatientRecordingsService(() -> RecordingTableUtils.getResultFields(PatientSearchTableSettings.RECORDING_TABLE_LAYOUT));
        selectionListener = observable -> searchModel.getSelectedRecordings().setAll(recordingTable.getSelectionModel().getSelectedItems());
        bindContentBidirectionalWhenDisplayed(recordingTable.getBackingItems(), searchModel.getRecordings());
        register(recordingTable);
        initQueryWidget();
        initRecordingLoadService();
        addListenerWhenDisplayed(new PatientCreatedListener());
        addListenerWhenDisplayed(new PatientChangedListener());
        addListenerWhenDisplayed(new PatientDeletedListener());
        addListenerWhenDisplayed(new RecordingCreatedListener());
        addListenerWhenDisplayed(new RecordingChangedListener());
        addListenerWhenDisplayed(new RecordingDeletedListener());
        addListenerWhenDisplayed(recordingLoaderBusy, busyListener);
    }

    @Override
    protected Region onCreate() {
        VBox view = new VBox();
        view.setId("PatientSearchPane");
        view.getStyleClass().add("patientsearch-view");

        SearchResultBox resultBox = new SearchResultBox(patientTable, resultNode);
        tableGrid.addRow(0, resultBox);
        tableGrid.addRow(1, recordingTable);
        tableGrid.getRowConstraints().add(UIUtils.newRowConstraint(100 - RECORDINGTABLE_PATIENTS_HEIGHT));
        tableGrid.getRowConstraints().add(UIUtils.newRowConstraint(RECORDINGTABLE_PATIENTS_HEIGHT));
        tableGrid.getColumnConstraints().add(UIUtils.newColConstraint(Priority.ALWAYS));
        VBox.setVgrow(tableGrid, Priority.ALWAYS);

        view.getChildren().addAll(queryWidget, tableGrid);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SimplePatient selectedPatient = searchModel.selectedPatientProperty().get();

        // The selection is restored before the binding below is created, because the binding makes
        // the model follow the table and would otherwise overwrite the remembered patient with the
        // table's current selection. It is restored only if that patient is still in the list.
        if (!Objects.equals(patientTable.getSelectionModel().getSelectedItem(), selectedPatient) && searchModel.getPatients().contains(selectedPatient)) {
            patientTable.getSelectionModel().select(selectedPatient);
            // Scrolling is deferred with runLater so it runs after the selection change has been
            // applied to the table.
            Platform.runLater(() -> patientTable.scrollTo(selectedPatient));
        }
        searchModel.selectedPatientProperty().bind(patientTable.getSelectionModel().selectedItemProperty());
        recordingTable.setSelectedItems(searchModel.getSelectedRecordings());
        // With no remembered recordings this passes null to scrollTo; otherwise it scrolls to the
        // first remembered one.
        Platform.runLater(() -> recordingTable.scrollTo(searchModel.getSelectedRecordings().isEmpty() ? null : searchModel.getSelectedRecordings().get(0)));
        recordingTable.getSelectionModel().getSelectedItems().addListener(selectionListener);
        searchModel.getPatients().addListener(patientsListener);
        // Quick search fields and the date format are re-read from settings on every resume, so
        // changes made while the view was away take effect.
        quickSearch.patientIdVisibleProperty().set(QuickSearchSettings.ENABLE_PATIENT_ID.get());
        quickSearch.visitIdVisibleProperty().set(QuickSearchSettings.ENABLE_VISIT_ID.get());
        quickSearch.lastNameVisibleProperty().set(QuickSearchSettings.ENABLE_LAST_NAME.get());
        quickSearch.firstNameVisibleProperty().set(QuickSearchSettings.ENABLE_FIRST_NAME.get());
        quickSearch.dateOfBirthVisibleProperty().set(QuickSearchSettings.ENABLE_DATE_OF_BIRTH.get());
        quickSearch.dateFormatProperty().set(SemaRegionalSettings.DATE_FORMAT.get());
        // If the remembered patient is the one now selected, loadRecordings copies the recording
        // selection set just above and reselects it after the reload. A different patient leads to
        // the first row being selected instead.
        loadRecordings(selectedPatient, patientTable.getSelectionModel().getSelectedItem());
    }

    @Override
    public void onPause() {
        // Cancelling first lets the cancelled handler stop the timer and clear the busy flag
        // before the view is paused.
        recordingLoadService.cancel();
        super.onPause();
        // Unbinding leaves the model holding the last selected patient, which onResume uses to
        // restore the selection.
        searchModel.selectedPatientProperty().unbind();
        recordingTable.getSelectionModel().getSelectedItems().removeListener(selectionListener);
        searchModel.getPatients().removeListener(patientsListener);
    }

    public QueryWidget<SimplePatient> getQueryWidget() {
        return queryWidget;
    }

    @Override
    public void onStop() {
        super.onStop();
        queryWidget.reset();
    }

    public void setPatientIdText(String patientId) {
        quickSearch.setPatientIdText(patientId);
    }

    private void initQueryWidget() {
        queryWidget = new QueryWidget<>();
        // The result node reads the search limit through a supplier each time it asks, so limit
        // changes apply without rebuilding it.
        resultNode = new SearchResultNode(SearchLimitSettings.SEARCH_LIMIT::get);
        PatientSearchAction searchAction = new PatientSearchAction();
        resultNode.numberOfFoundObjectsProperty().bind(Bindings.size(searchModel.getPatients()));
        // The same handler serves both the result node and the widget's search action, so both
        // routes run the identical search and result processing.
        resultNode.onActionProperty().set(searchAction);
        queryWidget.setOnSearchAction(searchAction);
        // Resetting the query only empties the patient list, and the count bound just above drops
        // to zero with it.
        queryWidget.setOnResetAction(event -> searchModel.getPatients().clear());

        quickSearch = new PatientQuickSearchQueryEntry(
                I18N.translate(PatientSearchView.class, "PatientSearchView.Quicksearch.Description.Text"),
                PatientSearchTableSettings.PATIENT_TABLE_LAYOUT);
        queryWidget.addSearch(quickSearch);
        VBox.setVgrow(queryWidget, Priority.NEVER);
        register(queryWidget);
    }

    private void initRecordingLoadService() {
        // The service takes its patient and visit inputs from the model through bindings that are
        // active only while the view is displayed.
        bindWhenDisplayed(recordingLoadService.patientProperty(), searchModel.selectedPatientProperty());
        bindWhenDisplayed(recordingLoadService.visitProperty(), searchModel.predefinedVisitProperty());
        // On failure the patient id is logged, or "null" if no patient is selected, together with
        // the service exception, and then the timer and busy flag are reset.
        recordingLoadService.setOnFailed(e -> {
            LOG.error("Error loading recordings for patient with patientID: {}",
                    searchModel.selectedPatientProperty().get() == null ? "null" :
                            searchModel.selectedPatientProperty().get().getPatientId(), recordingLoadService.getException());
            recordingLoadFinished();
        });
        recordingLoadService.setOnCancelled(e -> recordingLoadFinished());
        recordingLoadService.setOnSucceeded(e -> {
            // The busy state is cleared before the results are set, so the placeholder is already
            // gone when the rows arrive.
            recordingLoadFinished();
            searchModel.getRecordings().setAll(recordingLoadService.getValue());
            if (searchModel.getRecordings().isEmpty()) {
                recordingTable.getSelectionModel().clearSelection();
            } else {
                // A non-empty restore list comes from reloading the same patient or from a patient
                // update; it is reselected and the view scrolls to its first entry.
                if (selectionToRestore != null && !selectionToRestore.isEmpty()) {
                    recordingTable.setSelectedItems(selectionToRestore);
                    SimpleRecording recording = selectionToRestore.get(0);
                    Platform.runLater(() -> recordingTable.scrollTo(recording));
                } else {
                    recordingTable.getSelectionModel().selectFirst();
                    Platform.runLater(() -> recordingTable.scrollTo(0));
                }
            }
            // Cleared after every success so a later load does not reuse an old selection.
            selectionToRestore = null;
        });
    }

    /**
     * Handles each change of patient selection and the reload in onResume. A null patient clears
     * the patient model and the recordings without starting the service.
     */
    private void loadRecordings(SimplePatient oldPatient, SimplePatient newPatient) {
        if (newPatient == null) {
            searchModel.getPatientModel().reset();
            searchModel.getRecordings().clear();
            selectionToRestore = null;
            return;
        }
        // Reloading the same patient keeps the current recording selection for restoring; any
        // other patient starts with no selection to restore.
        if (newPatient.equals(oldPatient)) {
            selectionToRestore = new ArrayList<>(recordingTable.getSelectionModel().getSelectedItems());
        } else {
            selectionToRestore = null;
        }
        // Service.restart cancels a load still running, so only the newest request delivers
        // results.
        recordingLoadService.restart();
        // The timer fires recordingLoadDelayed after 200 ms unless recordingLoadFinished stops it
        // first.
        recordingLoadTimer.play();
        // The patient model is filled from a new Patient populated with the selected row's data.
        searchModel.getPatientModel().fillModelWithPatientData(newPatient.fillPatientWithData(new Patient()));
    }

    /**
     * Runs only when a load is still going after 200 ms: it removes the previous patient's rows
     * and turns on the placeholder and the wait cursor.
     */
    private void recordingLoadDelayed(ActionEvent event) {
        searchModel.getRecordings().clear();
        recordingLoaderBusy.set(true);
    }

    /**
     * Called on success, failure and cancel, so the timer and the busy flag are reset on every
     * outcome.
     */
    private void recordingLoadFinished() {
        recordingLoadTimer.stop();
        recordingLoaderBusy.set(false);
    }

    /**
     * Matches by id instead of equals, because the payload is a Patient while the list holds
     * SimplePatient rows. It returns the first match's index, or -1 if no row matches.
     */
    private int indexOfPatient(Patient patient) {
        Optional<SimplePatient> result = searchModel.getPatients().stream().filter(p -> p.getId().equals(patient.getId())).findFirst();
        if (result.isPresent()) {
            return searchModel.getPatients().indexOf(result.get());
        }
        return -1;
    }

    /**
     * Same lookup as indexOfPatient for recordings: the first SimpleRecording whose id equals the
     * payload's id, or -1.
     */
    private int indexOfRecording(Recording recording) {
        Optional<SimpleRecording> result = searchModel.getRecordings().stream().filter(r -> r.getId().equals(recording.getId())).findFirst();
        if (result.isPresent()) {
            return searchModel.getRecordings().indexOf(result.get());
        }
        return -1;
    }

    /**
     * Built as a HashSet, so this method fixes which columns exist but not their order. The last
     * three columns show generic data fields whose headers come from the custom field label
     * settings.
     */
    private static Set<IColumnDefinition> getRecordingTableColumns() {
        return new HashSet<>(
                Arrays.asList(ERecordingTableColumnDefinitions.icon, ERecordingTableColumnDefinitions.recordingType, ERecordingTableColumnDefinitions.leadConfiguration,
                        ERecordingTableColumnDefinitions.startTime, ERecordingTableColumnDefinitions.endTime, ERecordingTableColumnDefinitions.visitId,
                        ERecordingTableColumnDefinitions.deviceId, ERecordingTableColumnDefinitions.deviceModel, ERecordingTableColumnDefinitions.deviceVersion,
                        ERecordingTableColumnDefinitions.deviceSerialNr, ERecordingTableColumnDefinitions.validated, ERecordingTableColumnDefinitions.validatedBy,
                        ERecordingTableColumnDefinitions.lock, ERecordingTableColumnDefinitions.emergency, ERecordingTableColumnDefinitions.externalRecordingId,
                        ERecordingTableColumnDefinitions.internalRecordingId, ERecordingTableColumnDefinitions.jobId, ERecordingTableColumnDefinitions.orderId,
                        ERecordingTableColumnDefinitions.studyId, ERecordingTableColumnDefinitions.studyDescription, ERecordingTableColumnDefinitions.recordingState,
                        ERecordingTableColumnDefinitions.location, ERecordingTableColumnDefinitions.category, ERecordingTableColumnDefinitions.height,
                        ERecordingTableColumnDefinitions.weight, ERecordingTableColumnDefinitions.age, ERecordingTableColumnDefinitions.orderProtocol,
                        ERecordingTableColumnDefinitions.orderingProvider, ERecordingTableColumnDefinitions.attendingPhysician, ERecordingTableColumnDefinitions.referringPhysician,
                        ERecordingTableColumnDefinitions.consultingPhysician, ERecordingTableColumnDefinitions.acquiringTechnician, ERecordingTableColumnDefinitions.acquiringDepartment,
                        ERecordingTableColumnDefinitions.acquiringInstitute, ERecordingTableColumnDefinitions.relatedDepartment, ERecordingTableColumnDefinitions.relatedInstitute,
                        new ColumnDefinition("genericData1", CustomFieldsSettings.FIELD1_LABEL_PROPERTY, "genericData1"),
                        new ColumnDefinition("genericData2", CustomFieldsSettings.FIELD2_LABEL_PROPERTY, "genericData2"),
                        new ColumnDefinition("genericData3", CustomFieldsSettings.FIELD3_LABEL_PROPERTY, "genericData3")));
    }

    /**
     * With one patient the split is 15/85 (100 minus 85), giving most room to the recordings. With
     * more patients it is 65/35. An empty list keeps whatever split was last set.
     */
    private void layoutTableGrid() {
        if (searchModel.getPatients().size() == 1) {
            tableGrid.getRowConstraints()
                     .setAll(UIUtils.newRowConstraint(100 - RECORDINGTABLE_PATIENT_HEIGHT), UIUtils.newRowConstraint(RECORDINGTABLE_PATIENT_HEIGHT));
        } else if (searchModel.getPatients().size() > 1) {
            tableGrid.getRowConstraints()
                     .setAll(UIUtils.newRowConstraint(100 - RECORDINGTABLE_PATIENTS_HEIGHT), UIUtils.newRowConstraint(RECORDINGTABLE_PATIENTS_HEIGHT));
        }
    }

    private class PatientSearchAction implements EventHandler<ActionEvent> {

        @Override
        public void handle(final ActionEvent event) {
            // The result reaches processResult through a callback passed to the query widget.
            queryWidget.search(this::processResult);
        }

        /**
         * Replaces the whole patient list with the non-null results, then re-sorts both tables so
         * the new rows follow the current sort order.
         */
        private void processResult(final SearchResult<SimplePatient> searchResult) {
            searchModel.getPatients().clear();
            searchModel.getPatients().addAll(searchResult.getData().stream().filter(Objects::nonNull).collect(Collectors.toList()));
            patientTable.sort();
            recordingTable.sort();
        }

    }

    private class PatientDeletedListener implements IMessageListener<Patient> {

        @Override
        public boolean acceptMessage(Message<Patient> message) {
            return message.getType() == EMessageType.PatientDeleted;
        }

        @Override
        public void messageReceived(Message<Patient> message) {
            int idx = indexOfPatient(message.getPayload());
            if (idx == -1) {
                return;
            }
            searchModel.getPatients().remove(idx);
        }
    }

    private class PatientChangedListener implements IMessageListener<Patient> {

        @Override
        public boolean acceptMessage(Message<Patient> message) {
            return message.getType() == EMessageType.PatientUpdated;
        }

        @Override
        public void messageReceived(Message<Patient> message) {
            int idx = indexOfPatient(message.getPayload());
            if (idx == -1) {
                return;
            }
            selectionToRestore = new ArrayList<>(searchModel.getSelectedRecordings());
            try {
                // The selection listener is detached while the row is replaced, so a selection
                // change caused by the replacement does not run loadRecordings and overwrite
                // selectionToRestore. The finally block reattaches it even if a step throws.
                patientTable.getSelectionModel().selectedItemProperty().removeListener(selectedPatientListener);
                searchModel.getPatients().set(idx, new SimplePatient(message.getPayload()));
                // The reload is started here directly, because the detached listener will not
                // start it.
                recordingLoadService.restart();
                recordingLoadTimer.play();
                searchModel.fillModelWithPatientData(message.getPayload());
                patientTable.refresh();
                recordingTable.refresh();
            }
            finally {
                patientTable.getSelectionModel().selectedItemProperty().addListener(selectedPatientListener);
            }
        }
    }

    private class PatientCreatedListener implements IMessageListener<Patient> {

        @Override
        public boolean acceptMessage(Message<Patient> message) {
            return message.getType() == EMessageType.PatientStored;
        }

        @Override
        public void messageReceived(Message<Patient> message) {
            int idx = indexOfPatient(message.getPayload());
            if (idx > -1) {
                return;
            }
            searchModel.getPatients().add(new SimplePatient(message.getPayload()));
        }
    }

    private class RecordingDeletedListener implements IMessageListener<Recording> {

        @Override
        public boolean acceptMessage(Message<Recording> message) {
            return message.getType() == EMessageType.RecordingDeleted;
        }

        @Override
        public void messageReceived(Message<Recording> message) {
            Recording deletedRecording = message.getPayload();
            int idx = indexOfPatient(deletedRecording.getVisit().getPatient());
            if (idx == -1) {
                return;
            }
            searchModel.getRecordings().removeIf(recording -> recording.getId().equals(deletedRecording.getId()));
            recordingTable.refresh();
        }
    }

    private class RecordingChangedListener implements IMessageListener<Recording> {

        @Override
        public boolean acceptMessage(Message<Recording> message) {
            return message.getType() == EMessageType.RecordingUpdated;
        }

        @Override
        public void messageReceived(Message<Recording> message) {
            int idx = indexOfRecording(message.getPayload());
            if (idx == -1) {
                return;
            }
            SimplePatient selectedPatient = searchModel.selectedPatientProperty().get();
            List<SimpleRecording> selectedRecordings = new ArrayList<>(searchModel.getSelectedRecordings());
            searchModel.getRecordings().set(idx, new SimpleRecording(message.getPayload()));
            patientTable.refresh();
            recordingTable.refresh();
            patientTable.getSelectionModel().select(selectedPatient);
            recordingTable.setSelectedItems(selectedRecordings);
        }
    }

    private class RecordingCreatedListener implements IMessageListener<RecordingData> {

        @Override
        public boolean acceptMessage(Message<RecordingData> message) {
            return message.getType() == EMessageType.RecordingStored;
        }

        @Override
        public void messageReceived(Message<RecordingData> message) {
            Recording newRecording = message.getPayload().getRecording();
            int idx = indexOfPatient(newRecording.getVisit().getPatient());
            if (idx == -1) {
                return;
            }
            SimplePatient selectedItem = patientTable.getSelectionModel().getSelectedItem();
            if (selectedItem != null && Objects.equals(selectedItem.getId(), newRecording.getVisit().getPatient().getId())
                    && indexOfRecording(newRecording) == -1) {
                SimpleRecording simpleRecording = new SimpleRecording(newRecording);
                new SimpleVisit(newRecording.getVisit()).addRecording(simpleRecording);
                new SimplePatient(newRecording.getVisit().getPatient()).addVisit(simpleRecording.getVisit());
                searchModel.getRecordings().add(simpleRecording);
            }
            // The refresh depends on the model's selected patient rather than the table selection,
            // so it also runs when no row was added.
            if (searchModel.selectedPatientProperty().get() != null && Objects.equals(searchModel.selectedPatientProperty().get().getId(),
                    newRecording.getVisit().getPatient().getId())) {
                recordingTable.refresh();
            }
        }
    }
}

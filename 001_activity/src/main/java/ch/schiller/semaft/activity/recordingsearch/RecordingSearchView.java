/*
 * Shows the recording search screen: a query widget offering quick, interpretation and advanced
 * searches, above a multi-select recording table with a result node that holds the count and the
 * search button. The table's items are content-bound both ways to the model's recordings, and its
 * comparator feeds the model's comparator, through the ActivityView WhenDisplayed helpers.
 * onResume restores the last search, the quick-search date defaults and the selected row, then
 * starts copying the table selection into the model; onPause stops that copying and stores the
 * current search ID. Two message listeners replace or drop result entries when a recording is
 * updated or deleted.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;
import ch.schiller.fx.components.configurabletable.ColumnDefinition;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.semaft.activity.recording.table.ERecordingTableColumnDefinitions;
import ch.schiller.semaft.activity.recording.table.RecordingSearchTableSettings;
import ch.schiller.semaft.activity.recording.table.RecordingTable;
import ch.schiller.semaft.activity.recording.table.RecordingTableUtils;
import ch.schiller.semaft.activity.recordingsearch.advancedsearch.AdvancedRecordingSearchQueryEntry;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.semaft.settings.search.QuickSearchSettings;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.services.messaging.EMessageType;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.messaging.Message;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResultBox;
import ch.schiller.ui.search.SearchResultNode;
import ch.schiller.ui.search.custom.ECustomSearchType;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.control.action.Action;

/**
 * Default workflow state for activity RecordingSearch
 */
public class RecordingSearchView extends ActivityView {
    /**
     * Copies the table's current selection into the model's selected list on every change. It is
     * attached only between onResume and onPause.
     */
    private final InvalidationListener selectionListener;
    private final RecordingSearchModel searchModel;

    // the recording table with all recordings matching the search criteria
    private final RecordingTable recordingTable;

    /**
     * Assigned in initQueryWidget, which the constructor calls, so this field, resultNode and
     * quickSearch are set once construction ends.
     */
    private QueryWidget<SimpleRecording> queryWidget;
    // node below the query widget showing the number of entries in
    // the result list and the search button
    private SearchResultNode resultNode;
    private RecordingQuickSearchQueryEntry quickSearch;

    /**
     * The table is created and configured before initQueryWidget runs, because the search action
     * built there receives the table.
     */
    public RecordingSearchView(Navigator navigator,
                               RecordingSearchModel searchModel,
                               Action analyzeAction,
                               Action deleteAction) {
        super(navigator, ERecordingSearchViews.RecordingSearch, SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_SEARCH));
        this.searchModel = searchModel;
        this.recordingTable = new RecordingTable(analyzeAction, deleteAction, RecordingSearchTableSettings.RECORDING_TABLE_LAYOUT);
        recordingTable.setColumnDefinitions(getRecordingTableColumns());
        recordingTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // As with the other bindWhenDisplayed calls, the first argument follows the second. The
        // model comparator therefore tracks the table's comparator and, through the model's
        // binding, orders its SortedList.
        bindWhenDisplayed(searchModel.recordingComparatorProperty(), recordingTable.comparatorProperty());
        // Keeps the table's backing items and the model's recordings identical in both directions,
        // so clearing the model, for example in reset, empties the table too.
        bindContentBidirectionalWhenDisplayed(recordingTable.getBackingItems(), searchModel.getRecordings());
        this.register(recordingTable);
        // Kept in a field so that onPause can remove the very instance onResume added; a new
        // lambda would not match on removal.
        selectionListener = observable ->
                searchModel.getSelectedRecordings().setAll(recordingTable.getSelectionModel().getSelectedItems());
        this.initQueryWidget();
        // Both listeners find entries by recording ID through indexOfRecording and ignore
        // recordings that are not in the current results.
        this.addListenerWhenDisplayed(new RecordingChangedListener());
        this.addListenerWhenDisplayed(new RecordingDeletedListener());
    }

    @Override
    protected Region onCreate() {
        VBox vbox = new VBox();
        vbox.setId("RecordingSearchPane");
        vbox.getStyleClass().add("recordingsearch-view");
        SearchResultBox resultBox = new SearchResultBox(recordingTable, resultNode);
        vbox.getChildren().addAll(queryWidget, resultBox);

        // The query widget keeps its preferred height, while the result box takes all the
        // remaining vertical space.
        VBox.setVgrow(queryWidget, Priority.NEVER);
        VBox.setVgrow(resultBox, Priority.ALWAYS);

        return vbox;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the search ID stored by onPause, or the default that the model's reset sets.
        queryWidget.selectQuery(searchModel.selectedSearchProperty().get());

        // The date defaults are reapplied from the quick search settings on every resume, so date
        // criteria the user changed do not survive a pause.
        quickSearch.getDateSearchModel().dateTypeProperty().set(QuickSearchSettings.DEFAULT_DATE_TYPE.get());
        quickSearch.getDateSearchModel().xDaysBackProperty().set(QuickSearchSettings.DEFAULT_X_DAYS_BACK.get());
        quickSearch.getDateSearchModel().xHoursBackProperty().set(QuickSearchSettings.DEFAULT_X_HOURS_BACK.get());

        SimpleRecording selectedRecording = searchModel.selectedRecordingProperty().get();

        // Reselects the model's single remembered recording only when the table shows something
        // else and that recording is still in the results. A null selection fails the contains
        // check, so nothing happens in that case. Scrolling is queued with runLater so that it
        // runs after the current event handling.
        if (!Objects.equals(recordingTable.getSelectionModel().getSelectedItem(), selectedRecording) &&
                searchModel.getRecordings().contains(selectedRecording)) {
            recordingTable.getSelectionModel().clearSelection();
            recordingTable.getSelectionModel().select(selectedRecording);
            Platform.runLater(() -> recordingTable.scrollTo(selectedRecording));
        }
        // Added after the reselection, so those selection changes do not rewrite the model's
        // selected list.
        recordingTable.getSelectionModel().getSelectedItems().addListener(selectionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached first, so selection changes made while the view is paused leave the model's
        // selection as it was.
        recordingTable.getSelectionModel().getSelectedItems().removeListener(selectionListener);

        // remember the last used search
        this.searchModel.selectedSearchProperty().set( queryWidget.currentFilterProperty().get().getId() );
    }

    /**
     * Initializes the query widget and result node
     */
    private void initQueryWidget() {
        // The result node receives a method reference to the search limit, so the setting is read
        // whenever the node calls it rather than fixed here.
        queryWidget = new QueryWidget<>(GeneralSearchSettings.DEFAULT_RECORDING_SEARCH);
        this.resultNode = new SearchResultNode(SearchLimitSettings.SEARCH_LIMIT::get);

        // One action instance serves both the result node's button and the widget's search action,
        // so both trigger the same search.
        RecordingSearchAction searchAction = new RecordingSearchAction(queryWidget, this.recordingTable);

        bindWhenDisplayed(resultNode.numberOfFoundObjectsProperty(), Bindings.size(searchModel.getRecordings()));

        resultNode.onActionProperty().set(searchAction);
        queryWidget.setOnSearchAction(searchAction);
        // Empties only the model's results. Through the content binding the table empties as well,
        // and the size-bound result count drops to 0.
        queryWidget.setOnResetAction(event -> searchModel.getRecordings().clear());

        // A supplier, so the result fields are derived from the table layout setting when an entry
        // asks for them rather than captured once here. All three search entries share it.
        Supplier<List<Field<?>>> resultFieldSupplier = () ->
                RecordingTableUtils.getResultFields(RecordingSearchTableSettings.RECORDING_TABLE_LAYOUT);

        quickSearch = new RecordingQuickSearchQueryEntry(resultFieldSupplier);
        // The visibility of each quick-search criterion, and the date format, follow their
        // settings.
        this.bindWhenDisplayed(quickSearch.dateVisibleProperty(), QuickSearchSettings.ENABLE_DATE);
        this.bindWhenDisplayed(quickSearch.patientIdVisibleProperty(), QuickSearchSettings.ENABLE_PATIENT_ID);
        this.bindWhenDisplayed(quickSearch.visitIdVisibleProperty(), QuickSearchSettings.ENABLE_VISIT_ID);
        this.bindWhenDisplayed(quickSearch.lastNameVisibleProperty(), QuickSearchSettings.ENABLE_LAST_NAME);
        this.bindWhenDisplayed(quickSearch.firstNameVisibleProperty(), QuickSearchSettings.ENABLE_FIRST_NAME);
        this.bindWhenDisplayed(quickSearch.dateOfBirthVisibleProperty(), QuickSearchSettings.ENABLE_DATE_OF_BIRTH);
        this.bindWhenDisplayed(quickSearch.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT);

        queryWidget.addSearch(quickSearch);
        queryWidget.addSearch(new InterpretationSearchQueryEntry(resultFieldSupplier));
        queryWidget.addSearch(new AdvancedRecordingSearchQueryEntry(ECustomSearchType.RecordingTypeSearch, SearchLimitSettings.SEARCH_LIMIT, resultFieldSupplier));

        this.register(queryWidget);
    }

    /**
     * Matches by ID because message payloads are full Recording objects while the list holds
     * SimpleRecording entries. Returns the index of the first match, or -1 when no current result
     * has that ID.
     */
    private int indexOfRecording(Recording recording) {
        Optional<SimpleRecording> result = searchModel.getRecordings().stream()
                .filter(r -> r.getId().equals(recording.getId())).findFirst();
        if (result.isPresent()) {
            return searchModel.getRecordings().indexOf(result.get());
        } else {
            return -1;
        }
    }

    /**
     * Returned as a set, so the order written here does not fix the column order. The last three
     * columns are generic fields whose headers come from the custom field label settings.
     */
    private Set<IColumnDefinition> getRecordingTableColumns() {
        return new HashSet<>(Arrays.asList(
                ERecordingTableColumnDefinitions.icon,
                ERecordingTableColumnDefinitions.recordingType,
                ERecordingTableColumnDefinitions.leadConfiguration,
                ERecordingTableColumnDefinitions.startTime,
                ERecordingTableColumnDefinitions.endTime,
                ERecordingTableColumnDefinitions.visitId,
                ERecordingTableColumnDefinitions.lastname,
                ERecordingTableColumnDefinitions.firstname,
                ERecordingTableColumnDefinitions.birthdate,
                ERecordingTableColumnDefinitions.patientId,
                ERecordingTableColumnDefinitions.deviceId,
                ERecordingTableColumnDefinitions.deviceModel,
                ERecordingTableColumnDefinitions.deviceVersion,
                ERecordingTableColumnDefinitions.deviceSerialNr,
                ERecordingTableColumnDefinitions.room,
                ERecordingTableColumnDefinitions.validated,
                ERecordingTableColumnDefinitions.validatedBy,
                ERecordingTableColumnDefinitions.lock,
                ERecordingTableColumnDefinitions.emergency,
                ERecordingTableColumnDefinitions.externalRecordingId,
                ERecordingTableColumnDefinitions.internalRecordingId,
                ERecordingTableColumnDefinitions.jobId,
                ERecordingTableColumnDefinitions.orderId,
                ERecordingTableColumnDefinitions.orderProtocol,
                ERecordingTableColumnDefinitions.studyId,
                ERecordingTableColumnDefinitions.studyDescription,
                ERecordingTableColumnDefinitions.recordingState,
                ERecordingTableColumnDefinitions.location,
                ERecordingTableColumnDefinitions.category,
                ERecordingTableColumnDefinitions.height,
                ERecordingTableColumnDefinitions.weight,
                ERecordingTableColumnDefinitions.age,
                ERecordingTableColumnDefinitions.orderingProvider,
                ERecordingTableColumnDefinitions.attendingPhysician,
                ERecordingTableColumnDefinitions.referringPhysician,
                ERecordingTableColumnDefinitions.consultingPhysician,
                ERecordingTableColumnDefinitions.acquiringTechnician,
                ERecordingTableColumnDefinitions.acquiringDepartment,
                ERecordingTableColumnDefinitions.acquiringInstitute,
                ERecordingTableColumnDefinitions.relatedDepartment,
                ERecordingTableColumnDefinitions.relatedInstitute,
                new ColumnDefinition("genericData1", CustomFieldsSettings.FIELD1_LABEL_PROPERTY, "genericData1"),
                new ColumnDefinition("genericData2", CustomFieldsSettings.FIELD2_LABEL_PROPERTY, "genericData2"),
                new ColumnDefinition("genericData3", CustomFieldsSettings.FIELD3_LABEL_PROPERTY, "genericData3")));
    }

    /**
     * Replaces an updated recording in place with a new SimpleRecording built from the payload.
     * That recording is linked into new SimpleVisit and SimplePatient objects made from the
     * payload's visit and patient.
     */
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
            // The selection is captured before the entry is replaced, because replacing an item
            // can change the table's selection, and it is handed back to the table afterwards.
            List<SimpleRecording> selectedRecordings = new ArrayList<>(searchModel.getSelectedRecordings());
            SimpleRecording changedRecording = new SimpleRecording(message.getPayload());
            new SimpleVisit(message.getPayload().getVisit()).addRecording(changedRecording);
            new SimplePatient(message.getPayload().getVisit().getPatient())
                    .addVisit(changedRecording.getVisit());
            // Setting at the same index keeps the row's position, and the content binding carries
            // the change into the table.
            searchModel.getRecordings().set(idx, changedRecording);
            recordingTable.setSelectedItems(selectedRecordings);
            recordingTable.refresh();
        }
    }

    /**
     * Drops a deleted recording from the results when it is present; the content binding removes
     * it from the table too.
     */
    private class RecordingDeletedListener implements IMessageListener<Recording> {

        @Override
        public boolean acceptMessage(Message<Recording> message) {
            return message.getType() == EMessageType.RecordingDeleted;
        }

        @Override
        public void messageReceived(Message<Recording> message) {
            int idx = indexOfRecording(message.getPayload());
            if (idx == -1) {
                return;
            }

            searchModel.getRecordings().remove(idx);
            recordingTable.refresh();
        }
    }
}

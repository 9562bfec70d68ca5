/*
 * Shows inbox recordings in a RecordingTable whose items mirror the model's recording list, with a
 * query widget above and a result count plus last-refresh label below. While displayed, a timer
 * reruns the search at a fixed interval on the FX thread. Each search replaces the list, re-sorts
 * it and restores the selection, and a timed run that changed the list plays a configured
 * notification sound. Update and delete messages patch single rows by id without rerunning the
 * query. onCreate must run before onResume, and onPause saves the search text and unbinds the
 * selection that onResume restores and binds.
 */
package ch.schiller.semaft.activity.inbox;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;
import ch.schiller.fx.components.configurabletable.ColumnDefinition;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.converter.LocalDateTimeConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.recording.table.ERecordingTableColumnDefinitions;
import ch.schiller.semaft.activity.recording.table.RecordingTable;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.messaging.EMessageType;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.messaging.Message;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResultBox;
import ch.schiller.ui.search.SearchResultNode;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.io.File;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import org.controlsfx.control.action.Action;

public final class InboxSearchView extends ActivityView {

    /**
     * Holds the recording list, search text and selected recording, so they survive pause and
     * resume.
     */
    private final InboxSearchModel searchModel;
    private final Action analyzeAction;
    private final Action deleteAction;

    /**
     * The UI fields below are null until onCreate has run.
     */
    private RecordingTable recordingTable;
    private QueryWidget<SimpleRecording> queryWidget;
    private SearchResultNode resultNode;
    private InboxRecordingSearchQueryEntry queryEntry;
    private SearchAction searchAction;
    /**
     * Created in each onResume and cancelled in onPause.
     */
    private ScheduledFuture<?> refreshScheduler;
    private Label infoLabel;
    /**
     * Player of the last notification, disposed before a new one is made.
     */
    private MediaPlayer mediaPlayer;

    public InboxSearchView(final Navigator navigator, final InboxSearchModel searchModel,
            final Action analyzeAction, final Action deleteAction) {
        super(navigator, EInboxSearchViews.InboxSearch, ESchillerIcon.INBOX.createIconLabel());

        this.searchModel = searchModel;
        this.analyzeAction = analyzeAction;
        this.deleteAction = deleteAction;
    }

    @Override
    protected Region onCreate() {
        recordingTable = new RecordingTable(analyzeAction, deleteAction, InboxSearchTableSettings.RECORDING_TABLE_LAYOUT);
        recordingTable.setColumnDefinitions(getRecordingTableColumns());
        // Table items and model list mirror each other while displayed, so clearing the model list
        // also empties the table.
        bindContentBidirectionalWhenDisplayed(recordingTable.getBackingItems(), searchModel.getRecordings());
        bindWhenDisplayed(searchModel.recordingComparatorProperty(), recordingTable.comparatorProperty());
        register(recordingTable);

        // Must run before the layout below, which places resultNode and gives it horizontal
        // growth.
        initQueryWidget();

        // Registered only while displayed, so messages that arrive while paused are not applied;
        // the search that starts immediately on resume reloads the list instead.
        addListenerWhenDisplayed(new RecordingChangedListener());
        addListenerWhenDisplayed(new RecordingDeletedListener());

        infoLabel = new Label();
        infoLabel.getStyleClass().add("lastrefresh-label");

        final HBox innerHBox = new HBox(new Node[]{resultNode, infoLabel});
        innerHBox.setAlignment(Pos.CENTER);
        // The result node takes the spare width, pushing the refresh label to the right edge.
        HBox.setHgrow(resultNode, Priority.ALWAYS);
        final SearchResultBox box = new SearchResultBox(recordingTable, innerHBox);

        VBox.setVgrow(recordingTable, Priority.ALWAYS);
        final VBox vbox = new VBox();
        vbox.setId("InboxSearchView");
        vbox.getStyleClass().addAll("recordingsearch-view", "inboxsearch-view");
        vbox.getChildren().addAll(queryWidget, box);
        VBox.setVgrow(queryWidget, Priority.NEVER);
        VBox.setVgrow(box, Priority.ALWAYS);
        return vbox;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the search text saved by onPause.
        queryEntry.setSearch(searchModel.searchProperty().get());

        final SimpleRecording selectedRecording = searchModel.selectedRecordingProperty().get();
        // Reselects the remembered recording only if it is still in the current list.
        if (!Objects.equals(recordingTable.getSelectionModel().getSelectedItem(), selectedRecording)) {
            if (searchModel.getRecordings().contains(selectedRecording)) {
                recordingTable.getSelectionModel().select(selectedRecording);
                // Deferred with runLater so scrolling happens after the current FX event handling
                // finishes.
                Platform.runLater(() -> recordingTable.scrollTo(selectedRecording));
            }
        }
        // Bound only after the remembered value was read and applied, otherwise the binding would
        // overwrite it first; a bound property cannot be set directly, so onPause unbinds it.
        searchModel.selectedRecordingProperty().bind(recordingTable.getSelectionModel().selectedItemProperty());

        // An initial delay of 0 starts a search at once; the timer thread only posts to the FX
        // thread because the search touches UI nodes. The interval is read on each resume, so a
        // changed setting applies from the next resume.
        refreshScheduler = TaskScheduler.getInstance().scheduleAtFixedRate(
                () -> Platform.runLater(() -> searchAction.startScheduledSearch()),
                0,
                GeneralSearchSettings.INBOX_REFRESH_INTERVAL.get(),
                TimeUnit.SECONDS
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshScheduler.cancel(true);
        // Clears the old refresh time so it is not shown when the view returns, before the first
        // new search finishes.
        infoLabel.setText(null);
        // Saved here and written back into the query entry by onResume.
        searchModel.searchProperty().set(queryEntry.getSearch());
        searchModel.selectedRecordingProperty().unbind();
    }

    private void initQueryWidget() {
        queryWidget = new QueryWidget<>();
        resultNode = new SearchResultNode(InboxSearchTableSettings.SEARCH_LIMIT);
        searchAction = new SearchAction();
        // The displayed result count follows the size of the recording list.
        bindWhenDisplayed(resultNode.numberOfFoundObjectsProperty(), Bindings.size(searchModel.getRecordings()));
        // The same handler serves the result node and the search button, so both start a manual,
        // non-scheduled search.
        resultNode.onActionProperty().set(searchAction);
        queryWidget.setOnSearchAction(searchAction);
        // Reset only empties the list; through the content binding the table empties too.
        queryWidget.setOnResetAction(event -> searchModel.getRecordings().clear());
        queryWidget.setSearchGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.REFRESH));
        queryEntry = new InboxRecordingSearchQueryEntry();
        register(queryEntry);
        queryWidget.addSearch(queryEntry);
    }

    /**
     * Matches by id rather than by equality, because the payload is a Recording while the list
     * holds SimpleRecording wrappers; returns the first match. Example: list ids [7, 9] and
     * payload id 9 give 1, payload id 4 gives -1.
     */
    private int indexOfRecording(Recording recording) {
        final Optional<SimpleRecording> result = searchModel.getRecordings()
                .stream()
                .filter(r -> r.getId().equals(recording.getId()))
                .findFirst();

        if (result.isPresent()) {
            return searchModel.getRecordings().indexOf(result.get());
        }

        return -1;
    }

    /**
     * Collected into a HashSet, so duplicates collapse and the order written here is not kept.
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
                new ColumnDefinition("genericData3", CustomFieldsSettings.FIELD3_LABEL_PROPERTY, "genericData3")
        ));
    }

    /**
     * One instance is shared by all triggers; the scheduledSearch flag tells timer runs apart from
     * user actions.
     */
    private final class SearchAction implements EventHandler<ActionEvent> {

        /**
         * Formats the last-refresh time with the regional date and time formats.
         */
        private final LocalDateTimeConverter converter = new LocalDateTimeConverter(true, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        private boolean scheduledSearch = false;

        /**
         * The event is not read by handle, so null is passed.
         */
        public void startScheduledSearch() {
            scheduledSearch = true;
            handle(null);
        }

        @Override
        public void handle(final ActionEvent event) {
            // Copied and cleared before any early return, so a skipped timed run does not mark the
            // next manual search as scheduled; the callback uses this local copy.
            final boolean scheduled = scheduledSearch;
            scheduledSearch = false;
            // Refreshes the connection state before checking it; when no such service is
            // registered, the search proceeds.
            ServiceLookup.lookupOptional(ObservableServerConnectionState.class).ifPresent(ObservableServerConnectionState::refresh);
            if(ServiceLookup.lookupOptional(ObservableServerConnectionState.class).map(s -> s.serverUnavailableProperty().get()).orElse(false)) {
                return;
            }

            queryWidget.search(result -> {
                // Read before the list is cleared, since clearing drops the selection.
                final SimpleRecording selectedRecording = recordingTable.getSelectionModel().getSelectedItem();
                // Compared before the list is replaced; list equality is order-sensitive, so ids
                // [7, 9] against [9, 7] count as changed.
                final boolean dataChanged = !searchModel.getRecordings().equals(result.getData());
                searchModel.getRecordings().clear();
                searchModel.getRecordings().addAll(result.getData());
                // Re-sorts because addAll inserts in query order.
                recordingTable.sort();
                infoLabel.setText(I18N.translate(SearchAction.class, "InboxSearchView.LastRefresh.Text", converter.toString(LocalDateTime.now())));
                recordingTable.getSelectionModel().select(selectedRecording);
                Platform.runLater(() -> recordingTable.scrollTo(selectedRecording));

                // A null file means no notification is configured.
                final File alarmFile = GeneralSearchSettings.INBOX_NOTIFICATION.getAsFile();
                // Plays only after a timer run whose result differs from the previous list, and
                // only if a notification file is configured. The flag is cleared at the start of
                // every run.
                if(scheduled && dataChanged && alarmFile != null) {
                    if (mediaPlayer != null) {
                        mediaPlayer.dispose();
                    }
                    final Media sound = new Media(alarmFile.toURI().toString());
                    mediaPlayer = new MediaPlayer(sound);
                    // Limits playback to at most five seconds of the sound.
                    mediaPlayer.setStopTime(Duration.seconds(5));
                    mediaPlayer.play();
                }
            });
        }
    }

    /**
     * Useful if one changes an attribute of the recording inside {@link #recordingTable} without refreshing the full query.
     */
    private class RecordingChangedListener implements IMessageListener<Recording> {

        @Override
        public boolean acceptMessage(final Message<Recording> message) {
            return message.getType() == EMessageType.RecordingUpdated;
        }

        @Override
        public void messageReceived(final Message<Recording> message) {
            // Messages for recordings not in the current list are ignored.
            final int idx = indexOfRecording(message.getPayload());

            if (idx == -1) {
                return;
            }

            // Read from the model, whose property follows the table selection while displayed.
            final SimpleRecording selectedRecording = searchModel.selectedRecordingProperty().get();
            // Builds a detached copy linked to fresh visit and patient wrappers; the patient
            // receives changedRecording.getVisit(), so the visit link is made first.
            final SimpleRecording changedRecording = new SimpleRecording(message.getPayload());
            new SimpleVisit(message.getPayload().getVisit()).addRecording(changedRecording);
            new SimplePatient(message.getPayload().getVisit().getPatient()).addVisit(changedRecording.getVisit());

            // Replaces in place, keeping the row's position without a resort.
            searchModel.getRecordings().set(idx, changedRecording);
            // Reselects because replacing the element can drop the selection.
            recordingTable.getSelectionModel().select(selectedRecording);
            recordingTable.refresh();
        }
    }

    /**
     * Removes a deleted recording from {@link #recordingTable} without refreshing the full query.
     */
    private class RecordingDeletedListener implements IMessageListener<Recording> {

        @Override
        public boolean acceptMessage(final Message<Recording> message) {
            return message.getType() == EMessageType.RecordingDeleted;
        }

        @Override
        public void messageReceived(final Message<Recording> message) {
            final int idx = indexOfRecording(message.getPayload());

            if (idx == -1) {
                return;
            }

            searchModel.getRecordings().remove(idx);
            // Removing from the model list also updates the table and the result count through the
            // bindings.
            recordingTable.refresh();
        }
    }
}

/*
 * A JavaFX activity view for a recorder worklist, with a query widget of quick and advanced
 * searches above a table of work items. A background fetch service replaces the model's work item
 * list, and the table is content-bound to that list. The view fetches at once on resume and then
 * every minute until paused, keeping the table selection across each refresh. Message listeners,
 * attached while the view is displayed, patch single rows when work items are cancelled, completed
 * or deleted, or when a patient is updated. The success handler and the listeners use
 * worklistTable and infoLabel, which are only assigned in onCreate.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.converter.LocalDateTimeConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.semaft.activity.worklist.search.WorklistQuickSearchQueryEntry;
import ch.schiller.semaft.activity.worklist.search.WorklistSearchAction;
import ch.schiller.semaft.activity.worklist.table.WorklistTable;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.semaft.settings.search.QuickSearchSettings;
import ch.schiller.semaserver.util.ServerConnectionUtil;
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

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.control.action.Action;

public final class WorklistRecorderView extends ActivityView {

    /**
     * Shared state: its work item list is mirrored into the table, and its selected search id
     * survives onPause/onResume.
     */
    private final WorklistRecorderModel model;
    private final FetchWorkitemService fetchWorkitemService;
    private final Action startAction;
    private WorklistTable worklistTable;
    private QueryWidget<WorkItem> queryWidget;
    private WorklistQuickSearchQueryEntry quickSearch;
    private SearchResultNode resultNode;
    private Label infoLabel;
    private WorklistSearchAction searchAction;
    /**
     * Handle of the periodic refresh task; assigned in onResume and cancelled in onPause, so it is
     * null before the first resume.
     */
    private ScheduledFuture<?> refreshScheduler;

    public WorklistRecorderView(final FetchWorkitemService fetchWorkitemService, final WorklistRecorderModel model,
            final Navigator navigator, final Action startAction) {
        super(navigator, EWorklistRecorderViews.WorklistSearch, ESchillerIcon.TASKS.createIconLabel());
        this.fetchWorkitemService = fetchWorkitemService;
        this.model = model;
        this.startAction = startAction;

        // The selection is read before setAll, because replacing the bound list may drop the
        // table's selection.
        fetchWorkitemService.setOnSucceeded(event -> {
            //first save the item which is currently selected
            //keep selection when refreshing
            final WorkItem workItem = worklistTable.getSelectionModel()
                    .getSelectedItem();
            //add items to model
            model.getWorkitems()
                    .setAll(fetchWorkitemService.getValue());
            //reselect the object that was selected before the box update
            if (workItem != null && worklistTable.getItems()
                    .contains(workItem)) {
                worklistTable.getSelectionModel()
                        .select(workItem);
                // The scroll is posted to run after the current list update has been handled by
                // the table.
                Platform.runLater(() -> worklistTable.scrollTo(workItem));
            }
        });

        //show the time of the last fetch once fetching has finished
        addListenerWhenDisplayed(fetchWorkitemService.runningProperty(), new RunningListener());

        //listen for any updates in patients (update synchronization of workitems)
        addListenerWhenDisplayed(new PatientChangedListener());
        //listen for workitems cancelled externally
        addListenerWhenDisplayed(new WorkitemChangedListener());
        //completed and deleted
        addListenerWhenDisplayed(new WorkitemCompletedOrCancelledListener());
    }

    @Override
    protected Region onCreate() {
        final Button fetchButton = new Button();
        fetchButton.setId("FetchButton");
        // The fetch button stays disabled while the server connection is reported unavailable.
        bindWhenDisplayed(fetchButton.disableProperty(),
                ServiceLookup.lookup(ObservableServerConnectionState.class)
                        .serverUnavailableProperty());
        // The graphic shows one ProgressIndicator instance while fetching and the download glyph
        // otherwise.
        bindWhenDisplayed(fetchButton.graphicProperty(),
                Bindings.when(fetchWorkitemService.runningProperty())
                        .then((javafx.scene.Node) new ProgressIndicator())
                        .otherwise(SchillerIconViewFactory.createGlyph(ESchillerIcon.DOWNLOAD)));
        fetchButton.setOnAction(e -> {
            fetchWorkitems();
            e.consume();
        });

        worklistTable = new WorklistTable(WorklistRecorderTableSettings.WORKLIST_TABLE_LAYOUT, startAction);
        // Content is bound both ways, so a search, reset or fetch that changes the model list also
        // changes the table rows, and the reverse.
        bindContentBidirectionalWhenDisplayed(worklistTable.getBackingItems(), model.getWorkitems());
        // The model's selected work item follows the table selection one way only.
        bindWhenDisplayed(model.selectedWorkitemProperty(), worklistTable.getSelectionModel()
                .selectedItemProperty());
        //register to receive messages (especially cancelled messages)
        register(worklistTable);

        initQueryWidget();
        // Index 1 places the fetch button after the first widget button; List.add needs at least
        // one button already present.
        queryWidget.getButtons()
                .add(1, fetchButton);

        infoLabel = new Label();
        infoLabel.getStyleClass()
                .add("lastfetch-label");

        HBox.setHgrow(resultNode, Priority.ALWAYS);
        HBox.setHgrow(infoLabel, Priority.NEVER);
        final SearchResultBox box = new SearchResultBox(worklistTable, new HBox(resultNode, infoLabel));
        //layout
        final VBox vbox = new VBox();
        vbox.setId("WorklistSearchPane");
        vbox.getStyleClass()
                .add("worklistsearch-view");
        vbox.getChildren()
                .addAll(queryWidget, box);
        VBox.setVgrow(queryWidget, Priority.NEVER);
        VBox.setVgrow(box, Priority.ALWAYS);
        return vbox;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the search whose id onPause stored, so the user returns to the same query.
        queryWidget.selectQuery(model.selectedSearchProperty()
                .get());
        //refresh now, then schedule regular refresh
        refreshScheduler = TaskScheduler.getInstance()
                .scheduleAtFixedRate(() -> {
                    Platform.runLater(this::fetchWorkitems);
                }, 0, 1, TimeUnit.MINUTES);
    }

    @Override
    public void onPause() {
        super.onPause();
        //remember current search
        model.selectedSearchProperty()
                .set(queryWidget.currentFilterProperty()
                        .get()
                        .getId());
        // cancel(true) stops further ticks and interrupts a tick in progress; a fetch already
        // posted through runLater is not withdrawn.
        refreshScheduler.cancel(true);
        // Cleared so a stale last fetch time is not shown when the view returns.
        infoLabel.setText(null);
    }

    private void fetchWorkitems() {
        // Skips the fetch when the server is unreachable or its version is invalid, and when a
        // fetch is already running, so a timer tick or a click never restarts an ongoing fetch.
        if (ServerConnectionUtil.isServerReachableAndVersionValid() && !fetchWorkitemService.isRunning()) {
            fetchWorkitemService.restart();
        }
    }

    private void initQueryWidget() {
        queryWidget = new QueryWidget<>(GeneralSearchSettings.DEFAULT_WORKLIST_SEARCH);
        //total number of backing entities is 1000
        resultNode = new SearchResultNode(() -> 1000);

        // The same action object drives the query widget's search and the result node's action,
        // and it writes into the model list.
        searchAction = new WorklistSearchAction(queryWidget, model.getWorkitems(), worklistTable);
        queryWidget.setOnSearchAction(searchAction);
        // Clearing the model list also empties the table through the content binding.
        queryWidget.setOnResetAction(event -> model.getWorkitems()
                .clear());

        // The found count tracks the model list size, so it changes with fetches, searches, resets
        // and removals.
        resultNode.numberOfFoundObjectsProperty()
                .bind(Bindings.size(model.getWorkitems()));
        resultNode.onActionProperty()
                .set(searchAction);

        //quick search
        quickSearch = new WorklistQuickSearchQueryEntry(EServiceType.Local, () -> 1000);
        // Each quick search field's visibility and the date format follow the current settings
        // while the view is displayed.
        bindWhenDisplayed(quickSearch.patientIdVisibleProperty(), QuickSearchSettings.ENABLE_PATIENT_ID);
        bindWhenDisplayed(quickSearch.visitIdVisibleProperty(), QuickSearchSettings.ENABLE_VISIT_ID);
        bindWhenDisplayed(quickSearch.lastNameVisibleProperty(), QuickSearchSettings.ENABLE_LAST_NAME);
        bindWhenDisplayed(quickSearch.firstNameVisibleProperty(), QuickSearchSettings.ENABLE_FIRST_NAME);
        bindWhenDisplayed(quickSearch.dateOfBirthVisibleProperty(), QuickSearchSettings.ENABLE_DATE_OF_BIRTH);
        bindWhenDisplayed(quickSearch.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT);
        queryWidget.addSearch(quickSearch);

        //advanced search
        queryWidget.addSearch(new WorklistRecorderAdvancedSearchQueryEntry());

        //register for commands
        register(queryWidget);
    }

    private class RunningListener implements ChangeListener<Boolean> {
        /**
         * Built once per listener from the regional date and time formats.
         */
        private final LocalDateTimeConverter converter = new LocalDateTimeConverter(true,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);

        @Override
        public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue,
                final Boolean newValue) {
            // A Service stops running on success, failure or cancellation, so the time is written
            // after each finished attempt and not only after success.
            if (!newValue) {
                infoLabel.setText(I18N.translate(RunningListener.class, "WorklistRecorderView.LastFetch.Text",
                        converter.toString(LocalDateTime.now())));
            }
        }
    }

    /**
     * Handles cancelled work items by swapping the payload into the row it matches, leaving the
     * list length unchanged.
     */
    private class WorkitemChangedListener implements IMessageListener<WorkItem> {
        @Override
        public boolean acceptMessage(final Message<WorkItem> message) {
            return message.getType() == EMessageType.WorkItemCancelled;
        }

        @Override
        public void messageReceived(final Message<WorkItem> message) {
            // indexOf matches by equals, so the payload replaces the list entry equal to it.
            final int idx = model.getWorkitems()
                    .indexOf(message.getPayload());
            if (idx == -1) {
                //ignore workitems that are not in list
                return;
            }
            // The selection is captured before set and reselected afterwards, because replacing an
            // element can change the table selection.
            final WorkItem selectedWorkitem = model.selectedWorkitemProperty()
                    .get();
            model.getWorkitems()
                    .set(idx, message.getPayload());
            // refresh makes the table redraw its cells so the changed row shows the new state.
            worklistTable.refresh();
            worklistTable.getSelectionModel()
                    .select(selectedWorkitem);
        }
    }

    private class WorkitemCompletedOrCancelledListener implements IMessageListener<WorkItem> {
        @Override
        public boolean acceptMessage(final Message<WorkItem> message) {
            // Completed and deleted items are both dropped from the list.
            return message.getType() == EMessageType.WorkItemCompleted
                    || message.getType() == EMessageType.WorkItemDeleted;
        }

        @Override
        public void messageReceived(final Message<WorkItem> message) {
            // remove uses equals and leaves the list unchanged when no entry matches.
            model.getWorkitems()
                    .remove(message.getPayload());
            worklistTable.refresh();
        }
    }

    private class PatientChangedListener implements IMessageListener<Patient> {
        @Override
        public boolean acceptMessage(final Message<Patient> message) {
            return message.getType() == EMessageType.PatientUpdated;
        }

        @Override
        public void messageReceived(final Message<Patient> message) {
            //update all workitems
            final Patient patient = message.getPayload();
            // Iterates over a copy so the model list can be changed inside the loop.
            new ArrayList<>(model.getWorkitems()).forEach(workitem -> {
                // A work item matches when the patient of its visit equals the updated patient;
                // every matching item is reloaded.
                if (workitem.getVisit().getPatient().equals(patient)) {
                    // Each matching item is read again by job id from the Local work item service,
                    // one lookup per item.
                    final WorkItem refreshedWorkitem = SemaFTServiceLocator
                            .getService(IWorkItemService.class, EServiceType.Local)
                            .getWorkItemByJobId(workitem.getJobId());
                    // The position is looked up in the live list at the moment of replacement, not
                    // in the copy.
                    model.getWorkitems()
                            .set(model.getWorkitems()
                                    .indexOf(workitem), refreshedWorkitem);
                }
            });
            worklistTable.refresh();
        }
    }

}

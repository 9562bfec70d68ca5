/*
 * Shows the worklist activity view: a query widget above a search result box that wraps a table of
 * work items. The model's work item list is the shared state: searches fill it, reset clears it,
 * message listeners add stored items and replace updated ones, and while the view is displayed the
 * table is content-bound to it. onCreate must run first, because it builds the table and query
 * widget that the listeners, onResume and onPause use. onPause saves the current filter id in the
 * model and onResume selects it again, so the chosen search survives a pause.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.activity.worklist.search.WorklistQuickSearchQueryEntry;
import ch.schiller.semaft.activity.worklist.search.WorklistSearchAction;
import ch.schiller.semaft.activity.worklist.table.WorklistTable;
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
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.binding.Bindings;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.control.action.Action;

public final class WorklistManagerView extends ActivityView {

    /**
     * DataModel for this Activity.
     */
    private final WorklistManagerModel dataModel;
    /**
     * The QueryWidget to search worklist entries.
     */
    private QueryWidget<WorkItem> queryWidget;
    /**
     * The table where the found worklist entries are shown.
     */
    private WorklistTable worklistTable;
    /**
     * Shows the found count and the search limit; it is created in initQueryWidget and then read
     * by onCreate for the SearchResultBox.
     */
    private SearchResultNode resultNode;
    /**
     * Action to start a selected workitem from the table.
     */
    private final Action startAction;

    public WorklistManagerView( WorklistManagerModel dataModel, Navigator navigator, Action startAction ) {
        super( navigator, EWorklistManagerViews.Worklist, ESchillerIcon.TASKS.createIconLabel() );
        this.dataModel = dataModel;
        this.startAction = startAction;

        addListenerWhenDisplayed( new WorkitemCreatedListener() );
        addListenerWhenDisplayed( new WorkitemChangedListener() );
    }

    /**
     * Appends each work item reported as stored to the model list; there is no duplicate check, so
     * an item already listed is added again.
     */
    private class WorkitemCreatedListener implements IMessageListener<WorkItem> {

        @Override
        public boolean acceptMessage( Message<WorkItem> message ) {
            return message.getType() == EMessageType.WorkItemStored;
        }

        @Override
        public void messageReceived( Message<WorkItem> message ) {
            dataModel.getWorkitems().add( message.getPayload() );
        }

    }

    private class WorkitemChangedListener implements IMessageListener<WorkItem> {

        @Override
        public boolean acceptMessage( Message<WorkItem> message ) {
            return message.getType() == EMessageType.WorkItemUpdated;
        }

        @Override
        public void messageReceived( Message<WorkItem> message ) {
            // Finds the entry equal to the payload by WorkItem.equals; updates for items that are
            // not listed (idx -1) are ignored, not added.
            int idx = dataModel.getWorkitems().indexOf( message.getPayload() );
            if ( idx > -1 ) {
                //set is neccessary to update properties also
                dataModel.getWorkitems().set( idx, message.getPayload() );
                // Redraws the table cells; worklistTable is only assigned in onCreate.
                worklistTable.refresh();
            }
        }

    }

    @Override
    protected Region onCreate() {
        // The table must exist before initQueryWidget runs, because the search action receives it.
        worklistTable = new WorklistTable( WorklistManagerTableSettings.WORKLIST_TABLE_LAYOUT, startAction );
        register( worklistTable );
        // Edits on either side show on the other, so search results written to the model list
        // appear in the table.
        bindContentBidirectionalWhenDisplayed( worklistTable.getBackingItems(), dataModel.getWorkitems() );

        bindWhenDisplayed( dataModel.selectedWorkitemProperty(), worklistTable.getSelectionModel().selectedItemProperty() );

        initQueryWidget();
        // resultNode is assigned inside initQueryWidget, so this line must follow that call.
        SearchResultBox searchResultBox = new SearchResultBox( worklistTable, resultNode );

        VBox vbox = new VBox();
        vbox.setId( "WorklistManagerPane" );
        vbox.getStyleClass().add( "worklistmanager-view" );
        vbox.getChildren().addAll( queryWidget, searchResultBox );

        VBox.setVgrow( queryWidget, Priority.NEVER );
        VBox.setVgrow( searchResultBox, Priority.ALWAYS );

        return vbox;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selects the search whose id onPause stored in the model.
        queryWidget.selectQuery( dataModel.selectedSearchProperty().get() );
    }

    @Override
    public void onPause() {
        super.onPause();
        dataModel.selectedSearchProperty().set( queryWidget.currentFilterProperty().get().getId() );
    }

    /**
     * Create the widget to search for worklists.
     */
    private void initQueryWidget() {
        queryWidget = new QueryWidget<>( GeneralSearchSettings.DEFAULT_WORKLIST_SEARCH );

        // Passes the setting's getter rather than its value, so the node can read the current
        // limit.
        resultNode = new SearchResultNode( SearchLimitSettings.SEARCH_LIMIT::get );

        // The same action serves the widget's search and the result node's action, so both run one
        // search into the model list.
        WorklistSearchAction sa = new WorklistSearchAction( queryWidget, dataModel.getWorkitems(), worklistTable );

        queryWidget.setOnSearchAction( sa );
        // The found count follows the list size: for example, an empty search followed by three
        // stored messages gives 3.
        resultNode.numberOfFoundObjectsProperty().bind( Bindings.size( dataModel.getWorkitems() ) );
        resultNode.onActionProperty().set( sa );

        // Clearing the model list also empties the bound table and drops the count to 0.
        queryWidget.setOnResetAction( ( e ) -> dataModel.getWorkitems().clear() );

        WorklistQuickSearchQueryEntry quickSearch = new WorklistQuickSearchQueryEntry( EServiceType.Remote, SearchLimitSettings.SEARCH_LIMIT::get );
        // Quick searches leave out work items whose state is Canceled or Finished, in addition to
        // the entered criteria.
        quickSearch.setAdditionalConditions(
            SimpleCondition.notEquals( new Field( null, WorkItem.class, "state" ), EWorkItemState.Canceled ),
            SimpleCondition.notEquals( new Field( null, WorkItem.class, "state" ), EWorkItemState.Finished ) );

        // While displayed, each quick search field's visibility follows its own setting.
        bindWhenDisplayed( quickSearch.patientIdVisibleProperty(), QuickSearchSettings.ENABLE_PATIENT_ID );
        bindWhenDisplayed( quickSearch.visitIdVisibleProperty(), QuickSearchSettings.ENABLE_VISIT_ID );
        bindWhenDisplayed( quickSearch.lastNameVisibleProperty(), QuickSearchSettings.ENABLE_LAST_NAME );
        bindWhenDisplayed( quickSearch.firstNameVisibleProperty(), QuickSearchSettings.ENABLE_FIRST_NAME );
        bindWhenDisplayed( quickSearch.dateOfBirthVisibleProperty(), QuickSearchSettings.ENABLE_DATE_OF_BIRTH );

        bindWhenDisplayed( quickSearch.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT );
        queryWidget.addSearch( quickSearch );

        queryWidget.addSearch( new AdvancedWorklistSearchQueryEntry() );

        register( queryWidget );
    }

}

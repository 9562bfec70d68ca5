/*
 * Builds and runs the screen where a recording is reassigned to a work item. The layout holds a
 * recording pane, a quick-search widget above a result table, an arrow, and a target work item
 * pane. Search results pass from the query widget through WorkitemSearchAction into the model's
 * search work item list. While the view is displayed, that list and the table's items mirror each
 * other, and the table's selection feeds the model's target work item. The lifecycle hooks clear
 * the target patient and visit on resume, clear the results on pause, and reset the query and
 * selection on stop.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.QuickSearchSettings;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class RecordingReassignWorklistView extends ActivityView
{

	/**
	 * The two panes and the search action all share this model, and the search and reset handlers
	 * write into its lists.
	 */
	private final RecordingReassignModel model;
	/**
	 * Both fields are only assigned in onCreate, and onStop dereferences both, so onStop assumes
	 * onCreate has already run.
	 */
	private ReassignWorkitemTable workitemTable;
	private QueryWidget<WorkItem> queryWidget;

	public RecordingReassignWorklistView( Navigator navigator, RecordingReassignModel model )
	{
		super( navigator, ERecordingReassignViews.ReassignToWorkitem, ESchillerIcon.TASK_MOVE.createIconLabel() );
		this.model = model;
	}

	@Override
	protected Region onCreate()
	{
		ReassignRecordingPane reassignRecordingPane = new ReassignRecordingPane( model);
		register( reassignRecordingPane );

		workitemTable = new ReassignWorkitemTable();
		register( workitemTable );

		queryWidget = new QueryWidget<>();
		queryWidget.addSearch( createQuickSearchQueryEntry() );

		queryWidget.setOnSearchAction( new WorkitemSearchAction( queryWidget, model.getSearchWorkitems() ) );
		// Reset clears the model's patient results as well as its work item results, not just the
		// list the table shows.
		queryWidget.setOnResetAction( event ->
		{
			model.getSearchPatients().clear();
			model.getSearchWorkitems().clear();
		} );
		register( queryWidget );

		VBox searchBox = new VBox( queryWidget, workitemTable );
		searchBox.getStyleClass().add( "search-box" );
		// The table takes the spare vertical space and the query widget keeps its preferred
		// height, so only the results grow when the window grows.
		VBox.setVgrow( workitemTable, Priority.ALWAYS );
		VBox.setVgrow( queryWidget, Priority.NEVER );
		GridPane.setHgrow( searchBox, Priority.ALWAYS );
		GridPane.setVgrow( searchBox, Priority.ALWAYS );

		Label arrowLabel = SchillerIconViewFactory.createGlyph( ESchillerIcon.ARROW_RIGHT );
		arrowLabel.getStyleClass().add( "arrow-label" );

		ReassignWorkitemPane reassignWorkitemPane = new ReassignWorkitemPane( model );
		register( reassignWorkitemPane );
		
		GridPane grid = new GridPane();
		grid.getStyleClass().add( "recording-reassign-view" );
		// The recording pane spans column 0 over both rows. The search box sits in column 2 of row
		// 0, and in row 1 the arrow in column 1 points at the target work item pane in column 2.
		grid.add( reassignRecordingPane, 0, 0, 1, 2 );
		grid.add( searchBox, 2, 0 );
		grid.add( arrowLabel, 1, 1 );
		grid.add( reassignWorkitemPane, 2, 1 );

		// Because the lists are bound both ways, clearing the model's work items in onPause or on
		// reset also empties the table, and a new selection becomes the model's target work item.
		bindContentBidirectionalWhenDisplayed( workitemTable.getBackingItems(), model.getSearchWorkitems() );
		bindWhenDisplayed( model.targetWorkitemProperty(), workitemTable.getSelectionModel().selectedItemProperty() );

		return grid;
	}

	@Override
	public void onResume()
	{
		//reset target patient and visit
		model.targetPatientProperty().set( null );
		model.targetVisitProperty().set( null );
		super.onResume();
	}

	@Override
	public void onPause()
	{
		//reset search results
		model.getSearchWorkitems().clear();
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Resetting the widget and selecting null leaves the search fields and the table selection
		// empty the next time the view is shown.
		queryWidget.reset();
		workitemTable.getSelectionModel().select( null );
	}

	private WorklistQuickSearchQueryEntry createQuickSearchQueryEntry()
	{
		// The entry filters by the source recording's type property, each search field's
		// visibility follows its quick-search setting, and dates use the regional format.
		WorklistQuickSearchQueryEntry queryEntry = new WorklistQuickSearchQueryEntry( model.getSourceRecordingModel().recordingTypeProperty() );
		bindWhenDisplayed( queryEntry.patientIdVisibleProperty(), QuickSearchSettings.ENABLE_PATIENT_ID );
		bindWhenDisplayed( queryEntry.visitIdVisibleProperty(), QuickSearchSettings.ENABLE_VISIT_ID );
		bindWhenDisplayed( queryEntry.lastNameVisibleProperty(), QuickSearchSettings.ENABLE_LAST_NAME );
		bindWhenDisplayed( queryEntry.firstNameVisibleProperty(), QuickSearchSettings.ENABLE_FIRST_NAME );
		bindWhenDisplayed( queryEntry.dateOfBirthVisibleProperty(), QuickSearchSettings.ENABLE_DATE_OF_BIRTH );
		bindWhenDisplayed( queryEntry.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT );
		return queryEntry;
	}
}

/*
 * Handles the search button by running the query widget's search and copying the resulting work
 * items into the list it was given, which the reassign view shares with its table.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.ui.search.QueryWidget;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public class WorkitemSearchAction implements EventHandler<ActionEvent>
{

	private final QueryWidget<WorkItem> queryPanel;
	private final ObservableList<WorkItem> workitems;

	public WorkitemSearchAction( QueryWidget<WorkItem> queryPanel, ObservableList<WorkItem> workitems )
	{
		this.workitems = workitems;
		this.queryPanel = queryPanel;
	}

	@Override
	public void handle( ActionEvent event )
	{
		queryPanel.search( result ->
		{
			// Clearing the list before addAll makes each search replace the earlier results
			// instead of appending to them, and an empty result leaves the list empty.
			workitems.clear();
			workitems.addAll( result.getData() );
		} );
	}
}

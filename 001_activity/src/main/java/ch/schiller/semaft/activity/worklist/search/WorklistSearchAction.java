package ch.schiller.semaft.activity.worklist.search;

import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.semaft.activity.worklist.table.WorklistTable;
import ch.schiller.ui.search.QueryWidget;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Runs the query widget's search and replaces the worklist contents with the result.
 */
public final class WorklistSearchAction implements EventHandler<ActionEvent> {

    private final QueryWidget<WorkItem> queryPanel;

    private final ObservableList<WorkItem> worklistProperty;

    private final WorklistTable worklistTable;

    /**
     * @param queryPanel The {@link QueryWidget} to read the settings from and to present the result.
     * @param recordingListProperty The {@link ObservableList} containing the result.
     * @param worklistTable The {@link WorklistTable} to call {@link WorklistTable#sort()} on it.
     */
    public WorklistSearchAction(QueryWidget<WorkItem> queryPanel, ObservableList<WorkItem> recordingListProperty, WorklistTable worklistTable) {
        this.worklistProperty = recordingListProperty;
        this.queryPanel = queryPanel;
        this.worklistTable = worklistTable;
    }

    @Override
    public void handle(ActionEvent event) {
        queryPanel.search(result -> {
            // Clearing first makes the new result replace the old rows rather than append to them.
            // Sorting last puts the freshly added rows into the table's current sort order.
            worklistProperty.clear();
            worklistProperty.addAll(result.getData());
            worklistTable.sort();
        });
    }
}

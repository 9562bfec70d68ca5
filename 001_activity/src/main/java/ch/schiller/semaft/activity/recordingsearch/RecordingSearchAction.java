/*
 * Runs the search set up in a query widget when an action event fires, and puts the recordings it
 * finds into a recording table.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.semaft.activity.recording.table.RecordingTable;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResult;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public class RecordingSearchAction implements EventHandler<ActionEvent> {

    private final QueryWidget<SimpleRecording> queryWidget;
    private final RecordingTable recordingTable;

    public RecordingSearchAction(QueryWidget<SimpleRecording> queryWidget, RecordingTable recordingTable) {
        this.queryWidget = queryWidget;
        this.recordingTable = recordingTable;
    }

    @Override
    public void handle(ActionEvent event) {
        // search and fill the table with the result
        queryWidget.search((SearchResult<SimpleRecording> result) -> {
            // setAll replaces the previous results rather than appending to them; the sort
            // afterwards orders the new rows by the table's current sorting.
            recordingTable.getBackingItems().setAll(result.getData());
            recordingTable.sort();
        });
    }
}

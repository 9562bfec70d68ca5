/*
 * Runs the query widget's search and refills the searched list with a new ExportFile for each
 * returned recording, skipping those whose sync state is SyncDelayed. Each new row gets a listener
 * that mirrors its selection flag into the selected list, so the table's check state and the
 * selected exports stay in step.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ui.search.QueryWidget;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public class ExportSearchAction implements EventHandler<ActionEvent> {

	private final QueryWidget<SimpleRecording> queryPanel;

	private final ObservableList<ExportFile> searchedExports;

	private final ObservableList<ExportFile> selectedExports;
	
    public ExportSearchAction(QueryWidget<SimpleRecording> queryPanel, ObservableList<ExportFile> searchedExports, ObservableList<ExportFile> selectedExports) {
		this.queryPanel = queryPanel;
		this.searchedExports = searchedExports;
		this.selectedExports = selectedExports;
    }
    
    @Override
    public void handle(ActionEvent event) {
		queryPanel.search(result -> {
			// Only the searched list is emptied here; the selected list is left as it is.
			searchedExports.clear();
			
			result.getData().stream()
			   	.filter(r -> r.getSynced() != ERecordingSyncState.SyncDelayed)
				.map(ExportFile::new)
				.forEach(importFile -> {
					importFile.selectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> {
						// True adds the row and false removes it, so each toggle of the flag
						// changes the selected list once.
						if (newValue) {
							selectedExports.add(importFile);
						} else {
							selectedExports.remove(importFile);
						}
					});
					
					searchedExports.add(importFile);
				});
		});
    }
}

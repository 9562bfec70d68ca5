package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.semaft.activity.importexport.imp.table.ImportPatientTable;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResult;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Runs the widget's query and replaces the patients of the import's patient table with the result;
 * the previous selection of the table is dropped.
 */
public class PatientSearchAction implements EventHandler<ActionEvent>
{
	private final QueryWidget<SimplePatient> queryPanel;
	private final ObservableList<SimplePatient> patients;
	private final ImportPatientTable patientTable;

	public PatientSearchAction(final QueryWidget<SimplePatient> queryPanel, final ObservableList<SimplePatient> patients,
			final ImportPatientTable patientTable)
	{
		this.queryPanel = queryPanel;
		this.patients = patients;
		this.patientTable = patientTable;
	}

	@Override
	public void handle(final ActionEvent event)
	{
		queryPanel.search((SearchResult<SimplePatient> result) -> {
			patientTable.getSelectionModel().clearSelection();
			patients.clear();
			patients.addAll(result.getData());
		});
	}
}

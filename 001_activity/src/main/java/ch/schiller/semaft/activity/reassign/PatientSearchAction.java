package ch.schiller.semaft.activity.reassign;

import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResult;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Runs the widget's query and replaces the whole patient list with the result.
 */
public class PatientSearchAction implements EventHandler<ActionEvent> {

    private final QueryWidget<SimplePatient> queryPanel;
    private final ObservableList<SimplePatient> patients;

    /**
     * Constructs a new patient search action.
     * @param queryPanel The search query widget used to enter the search query
     * @param patients The list of patients to update with the search result
     */
    public PatientSearchAction(final QueryWidget<SimplePatient> queryPanel, final ObservableList<SimplePatient> patients) {
        super();
        this.queryPanel = queryPanel;
        this.patients = patients;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle(final ActionEvent event) {
        queryPanel.search((SearchResult<SimplePatient> result) -> {
            // The list is cleared first, so rows from an earlier search never remain. An empty
            // result leaves the list empty.
            patients.clear();
            patients.addAll(result.getData());
        });
    }
}

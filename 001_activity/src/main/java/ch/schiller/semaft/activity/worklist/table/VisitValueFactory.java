/*
 * Supplies cell values for the location and visit ID columns by reading them from the work item's
 * visit and wrapping each in a new, unbound SimpleObjectProperty. WorklistTable uses this factory
 * for exactly those two definitions.
 */
package ch.schiller.semaft.activity.worklist.table;

import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class VisitValueFactory<T> implements Callback<TableColumn.CellDataFeatures<WorkItem, T>, ObservableValue<T>> {

    private final EWorklistTableColumnDefinitions definition;

    public VisitValueFactory(EWorklistTableColumnDefinitions definition) {
        this.definition = definition;
    }

    @Override
    public ObservableValue<T> call(TableColumn.CellDataFeatures<WorkItem, T> param) {
        // If there is no call argument, no row item or no visit, the cell gets null instead of a
        // property.
        if (param != null && param.getValue() != null && param.getValue().getVisit() != null) {
            final Visit visit = param.getValue().getVisit();

            switch (definition) {
                case location:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(visit.getLocation());
                case visitId:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(visit.getVisitId());
                default:
                    // Any other definition fails here, but only when a row that has a visit is
                    // rendered.
                    throw new IllegalStateException("The column definition [" + definition + "] is not supported");
            }

        }
        return null;
    }
}

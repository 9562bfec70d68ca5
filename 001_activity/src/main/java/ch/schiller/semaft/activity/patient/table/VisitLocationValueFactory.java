/*
 * A JavaFX cell value factory for full Recording rows that reads the location through the
 * recording's visit.
 */
package ch.schiller.semaft.activity.patient.table;

import ch.schiller.ecg.pdms.model.Recording;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class VisitLocationValueFactory<T> implements Callback<TableColumn.CellDataFeatures<Recording, T>, ObservableValue<T>> {

	@SuppressWarnings("unchecked")
	public ObservableValue<T> call(TableColumn.CellDataFeatures<Recording, T> param) {
		// A missing parameter, row or visit gives null; the unchecked cast keeps the location's
		// own type as the cell value.
		if (param != null && param.getValue() != null && param.getValue().getVisit() != null) {
			return (ObservableValue<T>) new SimpleObjectProperty<>(param.getValue().getVisit().getLocation());
		} else {
			return null;
		}
	}

}

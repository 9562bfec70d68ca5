/*
 * A JavaFX cell value factory that reaches through a SimpleRecording's visit to its referring
 * physician and wraps that value in a new property for a table column.
 */
package ch.schiller.semaft.activity.patient.table;

import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class ReferringPhysicianValueFactory<T> implements
		Callback<TableColumn.CellDataFeatures<SimpleRecording, T>, ObservableValue<T>> {

	@SuppressWarnings("unchecked")
	public ObservableValue<T> call(TableColumn.CellDataFeatures<SimpleRecording, T> param) {
		// A missing parameter, row or visit gives null instead of a property, so a recording
		// without a visit has no cell value.
		if (param != null && param.getValue() != null && param.getValue().getVisit() != null) {
			return (ObservableValue<T>) new SimpleObjectProperty<>(param.getValue().getVisit()
					.getReferringPhysician());
		} else {
			return null;
		}
	}

}

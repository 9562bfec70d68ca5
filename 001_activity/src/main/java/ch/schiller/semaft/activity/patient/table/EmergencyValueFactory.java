/*
 * A JavaFX cell value factory that turns a SimpleRecording's numeric emergency value into a
 * Boolean for a table column.
 */
package ch.schiller.semaft.activity.patient.table;

import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class EmergencyValueFactory<T> implements Callback<TableColumn.CellDataFeatures<SimpleRecording, T>, ObservableValue<T>> {

	@SuppressWarnings("unchecked")
	public ObservableValue<T> call(TableColumn.CellDataFeatures<SimpleRecording, T> param) {
		if (param != null && param.getValue() != null) {
			// Only the value 1 gives true; 0, 2 or any other number gives false.
			return (ObservableValue<T>) new SimpleObjectProperty<>(param.getValue().getEmergency() == 1);
		} else {
			// Unlike the physician factories, missing input gives a FALSE property, not null.
			return new SimpleObjectProperty<>((T) Boolean.FALSE);
		}
	}

}

/*
 * A JavaFX cell value factory that reads the acquiring technician directly from a SimpleRecording
 * row and wraps it in a new property for a table column.
 */
package ch.schiller.semaft.activity.patient.table;

import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class AcquiringTechnicianValueFactory<T> implements
		Callback<TableColumn.CellDataFeatures<SimpleRecording, T>, ObservableValue<T>> {

	@SuppressWarnings("unchecked")
	public ObservableValue<T> call(TableColumn.CellDataFeatures<SimpleRecording, T> param) {
		// A null parameter or row gives null instead of a property.
		if (param != null && param.getValue() != null) {
			return (ObservableValue<T>) new SimpleObjectProperty<>(param.getValue().getAcquiringTechnician());
		} else {
			return null;
		}
	}

}

/*
 * A JavaFX cell value factory that wraps a SimpleRecording's validated-by value in a new property,
 * and always returns a property object.
 */
package ch.schiller.semaft.activity.patient.table;

import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class ValidatedByValueFactory<T> implements Callback<TableColumn.CellDataFeatures<SimpleRecording, T>, ObservableValue<T>> {

	@SuppressWarnings("unchecked")
	public ObservableValue<T> call(TableColumn.CellDataFeatures<SimpleRecording, T> param) {
		// When the parameter or row is null, the property holds null rather than the factory
		// returning null.
		return new SimpleObjectProperty<>(param != null && param.getValue() != null ? (T) param.getValue().getValidatedBy() : null);
	}

}

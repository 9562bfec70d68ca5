/*
 * A JavaFX cell value factory that reduces a SimpleRecording's recording state to a Boolean
 * showing whether the recording is validated.
 */
package ch.schiller.semaft.activity.patient.table;

import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class ValidatedValueFactory<T> implements Callback<TableColumn.CellDataFeatures<SimpleRecording, T>, ObservableValue<T>> {

	@SuppressWarnings("unchecked")
	public ObservableValue<T> call(TableColumn.CellDataFeatures<SimpleRecording, T> param) {
		if (param != null && param.getValue() != null) {
			// Validated and Revalidated both give true; every other state, and a null state, gives
			// false.
			return (ObservableValue<T>) new SimpleObjectProperty<>(param.getValue().getRecordingState() == ERecordingState.Validated
					|| param.getValue().getRecordingState() == ERecordingState.Revalidated);
		} else {
			// A missing parameter or row gives a FALSE property rather than null.
			return new SimpleObjectProperty<>((T) Boolean.FALSE);
		}
	}

}

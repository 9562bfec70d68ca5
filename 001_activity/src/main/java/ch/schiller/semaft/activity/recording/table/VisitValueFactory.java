/*
 * Supplies cell values for the visit columns of the recording table. It reads the visit id or the
 * location from the recording's visit and wraps the value in a new property, using the same
 * unchecked cast to T as the measurement factory.
 */
package ch.schiller.semaft.activity.recording.table;

import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class VisitValueFactory<T> implements Callback<TableColumn.CellDataFeatures<SimpleRecording, T>, ObservableValue<T>> {

    private final ERecordingTableColumnDefinitions definition;

    public VisitValueFactory(ERecordingTableColumnDefinitions def) {
        definition = def;
    }

    @Override
    public ObservableValue<T> call(final TableColumn.CellDataFeatures<SimpleRecording, T> recording) {
        final T result;
        if (recording != null && recording.getValue() != null && recording.getValue().getVisit() != null) {
            final SimpleVisit visit = recording.getValue().getVisit();
            switch (definition) {
                case visitId:
                    result = (T) visit.getVisitId();
                    break;
                // The intervention id column shows the visit id, the same value as the visitId
                // column.
                case interventionId:
                    result = (T) visit.getVisitId();
                    break;
                case location:
                    result = (T) visit.getLocation();
                    break;
                default:
                    // Unsupported definitions throw only once a row that has a visit is rendered.
                    throw new IllegalStateException("The column definition [" + definition + "] is not supported");
            }
            return new SimpleObjectProperty<T>(result);
        }
        return null;
    }
}

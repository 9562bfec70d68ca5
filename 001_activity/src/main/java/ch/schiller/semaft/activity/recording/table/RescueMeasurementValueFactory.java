/*
 * Supplies cell values for the rescue measurement columns of the recording table. Each instance is
 * bound to one column definition. For every row it reads the matching getter of the recording's
 * measurement and wraps the value in a new property. The cast to T is unchecked, so the column's
 * declared type must match the getter's return type; otherwise the mismatch only shows up where
 * the value is used.
 */
package ch.schiller.semaft.activity.recording.table;

import ch.schiller.ecg.pdms.model.SimpleMeasurement;
import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public final class RescueMeasurementValueFactory<T> implements Callback<TableColumn.CellDataFeatures<SimpleRecording, T>,
        ObservableValue<T>> {

    private final ERecordingTableColumnDefinitions definition;

    /**
     * Erstellt den Observable-Wrapper für die Messwerte
     */
    public RescueMeasurementValueFactory(ERecordingTableColumnDefinitions definition) {
        this.definition = definition;
    }

    @Override
    public ObservableValue<T> call(final TableColumn.CellDataFeatures<SimpleRecording, T> recording) {

        final T result;

        // Rows without a recording or without a measurement yield an empty property holding null
        // instead of throwing.
        if (recording != null && recording.getValue() != null && recording.getValue().getMeasurement() != null) {
            final SimpleMeasurement measurement = recording.getValue().getMeasurement();
            switch (definition) {
                case durationIntervention:
                    result = (T) measurement.getDurationIntervention();
                    break;
                case durationAedAnalysis:
                    result = (T) measurement.getDurationAedAnalysis();
                    break;
                case numberOfAedAnalyses:
                    result = (T) measurement.getNumberOfAedAnalyses();
                    break;
                case numberOfAdvisedShocks:
                    result = (T) measurement.getNumberOfAdvisedShocks();
                    break;
                case numberOfDeliveredShocks:
                    result = (T) measurement.getNumberOfDeliveredShocks();
                    break;
                case numberOfInterruptedAnalyses:
                    result = (T) measurement.getNumberOfInterruptedAnalyses();
                    break;
                case overallChestCompressionTime:
                    result = (T) measurement.getOverallChestCompressionTime();
                    break;
                case ratioChestCompressionTime:
                    result = (T) measurement.getRatioChestCompressionTime();
                    break;
                case overallHandsOffTime:
                    result = (T) measurement.getOverallHandsOffTime();
                    break;
                case ratioHandsOffTime:
                    result = (T) measurement.getRatioHandsOffTime();
                    break;
                // Only the ten measurement definitions are handled. Any other definition throws,
                // but only for rows that carry a measurement: for example, a location definition
                // shows empty cells on rows without a measurement and fails on the first row that
                // has one.
                default:
                    throw new IllegalStateException("Unhandled definition: " + definition);
            }
            return new SimpleObjectProperty<>(result);
        }

        return new SimpleObjectProperty<T>();
    }
}

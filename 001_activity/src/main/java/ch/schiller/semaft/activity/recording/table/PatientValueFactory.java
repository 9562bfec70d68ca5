/*
 * Supplies cell values for the four patient columns. It walks from the row's recording through its
 * visit to the patient and wraps the chosen field in a new SimpleObjectProperty. The definition is
 * fixed at construction, and RecordingTable creates one instance for each patient column.
 */
package ch.schiller.semaft.activity.recording.table;

import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Value factory for {@link ERecordingTableColumnDefinitions}
 * that offers access to {@link SimplePatient patient} related fields.
 */
public final class PatientValueFactory<T> implements Callback<TableColumn.CellDataFeatures<SimpleRecording, T>, ObservableValue<T>> {

  private final ERecordingTableColumnDefinitions definition;

  public PatientValueFactory(ERecordingTableColumnDefinitions definition) {
    this.definition = definition;
  }

  @SuppressWarnings("unchecked")
  @Override public ObservableValue<T> call(TableColumn.CellDataFeatures<SimpleRecording, T> p) {
    // A missing row, visit or patient yields null instead of an exception, so the cell shows no
    // value.
    if (p == null || p.getValue() == null) return null;
    if (p.getValue().getVisit() == null || p.getValue().getVisit().getPatient() == null) return null;
    SimplePatient patient = p.getValue().getVisit().getPatient();
    switch (definition) {
      case patientId:
        // The cast is unchecked, so the column's T must match the field's type, for example the
        // birthdate type for the birthdate column.
        return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getPatientId());
      case lastname:
        return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getLastname());
      case firstname:
        return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getFirstname());
      case birthdate:
        return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getBirthdate());
      // A wrong definition is accepted at construction and only fails when the first cell is
      // requested.
      default:
        throw new IllegalStateException("The column definition [" + this.definition + "] is not supported");
    }
  }
}

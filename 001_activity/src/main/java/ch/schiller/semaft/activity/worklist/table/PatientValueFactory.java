/*
 * Supplies cell values for worklist columns whose data lives on the patient of a work item's
 * visit. The column definition is fixed at construction. Each call walks from WorkItem to visit to
 * patient and wraps the one matching getter result in a new SimpleObjectProperty. WorklistTable
 * creates this factory for thirteen patient definitions, and each of them has a case here.
 */
package ch.schiller.semaft.activity.worklist.table;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.WorkItem;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public final class PatientValueFactory<T> implements Callback<TableColumn.CellDataFeatures<WorkItem, T>, ObservableValue<T>> {

    private final EWorklistTableColumnDefinitions definition;

    public PatientValueFactory(EWorklistTableColumnDefinitions definition) {
        this.definition = definition;
    }

    @Override
    public ObservableValue<T> call(TableColumn.CellDataFeatures<WorkItem, T> param) {
        // If any link in the chain is missing (no call argument, no row item, no visit or no
        // patient), the cell gets null instead of a property.
        if (param != null && param.getValue() != null && param.getValue().getVisit() != null && param.getValue().getVisit().getPatient() != null) {
            final Patient patient = param.getValue().getVisit().getPatient();
            // The returned property is not bound to the patient, so it does not follow later
            // changes to the patient object.
            switch (definition) {
                case accountNumber:
                    // The cast is unchecked, so the column's T has to match the getter's return
                    // type.
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getAccountNumber());
                case alternatePatientId:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getAlternatePatientId());
                case birthdate:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getBirthdate());
                case ethnicity:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getEthnicity());
                case firstname:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getFirstname());
                case gender:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getGender());
                case height:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getHeight());
                case patientId:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getPatientId());
                case lastname:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getLastname());
                case middlename:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getMiddlename());
                case pacemaker:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getPacemaker());
                case socialSecurityNumber:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getSocialSecurityNumber());
                case weight:
                    return (ObservableValue<T>) new SimpleObjectProperty<>(patient.getWeight());
                default:
                    // Reached for any definition that has no patient getter here, such as
                    // location. The error appears only when a row that has a patient is shown, not
                    // when the factory is built.
                    throw new IllegalStateException("The column definition [" + definition + "] is not supported");
            }
        }
        return null;
    }
}

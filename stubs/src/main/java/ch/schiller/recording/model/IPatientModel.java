package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.time.LocalDate;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.model.IPatientModel, written from its callers:
// the editable patient fields of a data model.
public interface IPatientModel extends WorkflowDataModel, IDirtySupport
{
    StringProperty patientUUIDProperty();

    StringProperty patientIdProperty();

    ObjectProperty<LocalDate> dateOfBirthProperty();

    ObjectProperty<EEthnicity> ethnicityProperty();

    StringProperty firstnameProperty();

    StringProperty initialsProperty();

    ObjectProperty<EGender> genderProperty();

    ObjectProperty<Integer> patientHeightProperty();

    StringProperty lastnameProperty();

    ObjectProperty<EPacemaker> patientPacemakerProperty();

    ObjectProperty<Integer> patientWeightProperty();

    ObjectBinding<Float> patientBMIBinding();

    IntegerProperty patientDatasourceProperty();

    StringProperty accountNumberProperty();

    StringProperty alternatePatientIdProperty();

    StringProperty anamneseProperty();

    StringProperty maidenNameProperty();

    StringProperty socialSecurityNumberProperty();

    void fillModelWithPatientData(Patient patient);

    Patient fillPatientDataWithModel(Patient patient);

    @Override
    void reset();

    @Override
    BooleanExpression dirtyBinding();

    @Override
    boolean isDirty(Property<?> property);

    @Override
    void revertChanges();
}

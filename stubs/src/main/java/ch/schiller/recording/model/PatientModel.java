package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Patient;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.model.PatientModel, written from its callers:
// the patient fields as properties, filled from and written to a Patient, with dirty tracking. The anamnesis has no
// field in the patient entity and is kept in the model only.
public class PatientModel implements IPatientModel
{
    private final StringProperty patientUUID = new SimpleStringProperty();
    private final StringProperty patientId = new SimpleStringProperty();
    private final ObjectProperty<LocalDate> dateOfBirth = new SimpleObjectProperty<>();
    private final ObjectProperty<EEthnicity> ethnicity = new SimpleObjectProperty<>(EEthnicity.Undefined);
    private final StringProperty firstname = new SimpleStringProperty();
    private final StringProperty initials = new SimpleStringProperty();
    private final ObjectProperty<EGender> gender = new SimpleObjectProperty<>(EGender.Undefined);
    private final ObjectProperty<Integer> height = new SimpleObjectProperty<>();
    private final StringProperty lastname = new SimpleStringProperty();
    private final ObjectProperty<EPacemaker> pacemaker = new SimpleObjectProperty<>(EPacemaker.Unknown);
    private final ObjectProperty<Integer> weight = new SimpleObjectProperty<>();
    private final IntegerProperty datasource = new SimpleIntegerProperty();
    private final StringProperty accountNumber = new SimpleStringProperty();
    private final StringProperty alternatePatientId = new SimpleStringProperty();
    private final StringProperty anamnese = new SimpleStringProperty();
    private final StringProperty maidenName = new SimpleStringProperty();
    private final StringProperty socialSecurityNumber = new SimpleStringProperty();
    private final ObjectBinding<Float> bmi = bmiBinding(height, weight);
    private final Snapshot snapshot = new Snapshot(patientUUID, patientId, dateOfBirth, ethnicity, firstname, initials, gender,
        height, lastname, pacemaker, weight, datasource, accountNumber, alternatePatientId, anamnese, maidenName,
        socialSecurityNumber);

    @Override
    public StringProperty patientUUIDProperty()
    {
        return patientUUID;
    }

    @Override
    public StringProperty patientIdProperty()
    {
        return patientId;
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty()
    {
        return dateOfBirth;
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty()
    {
        return ethnicity;
    }

    @Override
    public StringProperty firstnameProperty()
    {
        return firstname;
    }

    @Override
    public StringProperty initialsProperty()
    {
        return initials;
    }

    @Override
    public ObjectProperty<EGender> genderProperty()
    {
        return gender;
    }

    @Override
    public ObjectProperty<Integer> patientHeightProperty()
    {
        return height;
    }

    @Override
    public StringProperty lastnameProperty()
    {
        return lastname;
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty()
    {
        return pacemaker;
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty()
    {
        return weight;
    }

    @Override
    public ObjectBinding<Float> patientBMIBinding()
    {
        return bmi;
    }

    @Override
    public IntegerProperty patientDatasourceProperty()
    {
        return datasource;
    }

    @Override
    public StringProperty accountNumberProperty()
    {
        return accountNumber;
    }

    @Override
    public StringProperty alternatePatientIdProperty()
    {
        return alternatePatientId;
    }

    @Override
    public StringProperty anamneseProperty()
    {
        return anamnese;
    }

    @Override
    public StringProperty maidenNameProperty()
    {
        return maidenName;
    }

    @Override
    public StringProperty socialSecurityNumberProperty()
    {
        return socialSecurityNumber;
    }

    @Override
    public void fillModelWithPatientData(Patient patient)
    {
        patientUUID.set(patient.getId());
        patientId.set(patient.getPatientId());
        dateOfBirth.set(patient.getBirthdate());
        ethnicity.set(patient.getEthnicity());
        firstname.set(patient.getFirstname());
        initials.set(patient.getInitials());
        gender.set(patient.getGender());
        height.set(patient.getHeight());
        lastname.set(patient.getLastname());
        pacemaker.set(patient.getPacemaker());
        weight.set(patient.getWeight());
        datasource.set(patient.getDataSourceFlag() == null ? 0 : patient.getDataSourceFlag());
        accountNumber.set(patient.getAccountNumber());
        alternatePatientId.set(patient.getAlternatePatientId());
        maidenName.set(patient.getMaidenname());
        socialSecurityNumber.set(patient.getSocialSecurityNumber());
        snapshot.take();
    }

    @Override
    public Patient fillPatientDataWithModel(Patient patient)
    {
        patient.setId(patientUUID.get());
        patient.setPatientId(patientId.get());
        patient.setBirthdate(dateOfBirth.get());
        patient.setEthnicity(ethnicity.get());
        patient.setFirstname(firstname.get());
        patient.setInitials(initials.get());
        patient.setGender(gender.get());
        patient.setHeight(height.get());
        patient.setLastname(lastname.get());
        patient.setPacemaker(pacemaker.get());
        patient.setWeight(weight.get());
        patient.setDataSourceFlag(datasource.get());
        patient.setAccountNumber(accountNumber.get());
        patient.setAlternatePatientId(alternatePatientId.get());
        patient.setMaidenname(maidenName.get());
        patient.setSocialSecurityNumber(socialSecurityNumber.get());
        return patient;
    }

    @Override
    public void reset()
    {
        snapshot.clear();
        ethnicity.set(EEthnicity.Undefined);
        gender.set(EGender.Undefined);
        pacemaker.set(EPacemaker.Unknown);
        snapshot.take();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return snapshot.dirtyProperty();
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return snapshot.isDirty(property);
    }

    @Override
    public boolean isDirty()
    {
        return snapshot.dirtyProperty().get();
    }

    @Override
    public void revertChanges()
    {
        snapshot.revert();
    }

    /** Body mass index in kg/m2 from a height in cm and a weight in kg; null while one of them is missing. */
    static ObjectBinding<Float> bmiBinding(ObservableValue<Integer> heightCm, ObservableValue<Integer> weightKg)
    {
        return Bindings.createObjectBinding(() ->
        {
            final Integer h = heightCm.getValue();
            final Integer w = weightKg.getValue();
            if (h == null || w == null || h <= 0 || w <= 0)
            {
                return null;
            }
            final float meters = h / 100f;
            return w / (meters * meters);
        }, heightCm, weightKg);
    }

    /**
     * The values of a set of properties as last filled or reset: a property is dirty while its value differs from
     * the saved one, and reverting writes the saved values back.
     */
    public static final class Snapshot
    {
        private final Map<Property<?>, Object> saved = new LinkedHashMap<>();
        private final BooleanProperty dirty = new SimpleBooleanProperty();

        public Snapshot(Property<?>... properties)
        {
            for (Property<?> property : properties)
            {
                add(property);
            }
        }

        void add(Property<?> property)
        {
            saved.put(property, copy(property.getValue()));
            property.addListener(observable -> update());
        }

        public void take()
        {
            saved.replaceAll((property, value) -> copy(property.getValue()));
            update();
        }

        /** Sets every property to its empty value: null, 0, false or an empty list. */
        @SuppressWarnings("unchecked")
        void clear()
        {
            for (Property<?> property : saved.keySet())
            {
                if (property.isBound())
                {
                    continue;
                }
                if (property.getValue() instanceof ObservableList)
                {
                    ((ObservableList<?>) property.getValue()).clear();
                }
                else if (property instanceof IntegerProperty)
                {
                    ((IntegerProperty) property).set(0);
                }
                else if (property instanceof BooleanProperty)
                {
                    ((BooleanProperty) property).set(false);
                }
                else
                {
                    ((Property<Object>) property).setValue(null);
                }
            }
        }

        public boolean isDirty(Property<?> property)
        {
            return saved.containsKey(property) && !Objects.equals(saved.get(property), copy(property.getValue()));
        }

        @SuppressWarnings("unchecked")
        public void revert()
        {
            saved.forEach((property, value) ->
            {
                if (property.isBound())
                {
                    return;
                }
                if (property.getValue() instanceof ObservableList)
                {
                    ((ObservableList<Object>) property.getValue()).setAll((List<Object>) value);
                }
                else
                {
                    ((Property<Object>) property).setValue(value);
                }
            });
            update();
        }

        public BooleanProperty dirtyProperty()
        {
            return dirty;
        }

        private void update()
        {
            dirty.set(saved.keySet().stream().anyMatch(this::isDirty));
        }

        private static Object copy(Object value)
        {
            return value instanceof List ? new ArrayList<>((List<?>) value) : value;
        }
    }
}

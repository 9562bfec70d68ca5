package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.LocalDate;
import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;

// The patient and visit fields of a model, each part held by its own model: the delegation the recording models and
// the full work item model share. Subclasses add their own part to reset, dirty tracking and revert.
public abstract class AbstractPatientVisitModel implements IPatientModel, IVisitModel
{
    private final IPatientModel patientModel;
    private final IVisitModel visitModel;

    /** The sub-models may be shared with other models of the same recording. */
    protected AbstractPatientVisitModel(IPatientModel patientModel, IVisitModel visitModel)
    {
        this.patientModel = patientModel;
        this.visitModel = visitModel;
    }

    protected IPatientModel getPatientModel()
    {
        return patientModel;
    }

    protected IVisitModel getVisitModel()
    {
        return visitModel;
    }

    @Override
    public StringProperty patientUUIDProperty()
    {
        return patientModel.patientUUIDProperty();
    }

    @Override
    public StringProperty patientIdProperty()
    {
        return patientModel.patientIdProperty();
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty()
    {
        return patientModel.dateOfBirthProperty();
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty()
    {
        return patientModel.ethnicityProperty();
    }

    @Override
    public StringProperty firstnameProperty()
    {
        return patientModel.firstnameProperty();
    }

    @Override
    public StringProperty initialsProperty()
    {
        return patientModel.initialsProperty();
    }

    @Override
    public ObjectProperty<EGender> genderProperty()
    {
        return patientModel.genderProperty();
    }

    @Override
    public ObjectProperty<Integer> patientHeightProperty()
    {
        return patientModel.patientHeightProperty();
    }

    @Override
    public StringProperty lastnameProperty()
    {
        return patientModel.lastnameProperty();
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty()
    {
        return patientModel.patientPacemakerProperty();
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty()
    {
        return patientModel.patientWeightProperty();
    }

    @Override
    public ObjectBinding<Float> patientBMIBinding()
    {
        return patientModel.patientBMIBinding();
    }

    @Override
    public IntegerProperty patientDatasourceProperty()
    {
        return patientModel.patientDatasourceProperty();
    }

    @Override
    public StringProperty accountNumberProperty()
    {
        return patientModel.accountNumberProperty();
    }

    @Override
    public StringProperty alternatePatientIdProperty()
    {
        return patientModel.alternatePatientIdProperty();
    }

    @Override
    public StringProperty anamneseProperty()
    {
        return patientModel.anamneseProperty();
    }

    @Override
    public StringProperty maidenNameProperty()
    {
        return patientModel.maidenNameProperty();
    }

    @Override
    public StringProperty socialSecurityNumberProperty()
    {
        return patientModel.socialSecurityNumberProperty();
    }

    @Override
    public void fillModelWithPatientData(Patient patient)
    {
        patientModel.fillModelWithPatientData(patient);
    }

    @Override
    public Patient fillPatientDataWithModel(Patient patient)
    {
        return patientModel.fillPatientDataWithModel(patient);
    }

    @Override
    public StringProperty visitUUIDProperty()
    {
        return visitModel.visitUUIDProperty();
    }

    @Override
    public StringProperty visitIdProperty()
    {
        return visitModel.visitIdProperty();
    }

    @Override
    public StringProperty attendingPhysicianProperty()
    {
        return visitModel.attendingPhysicianProperty();
    }

    @Override
    public StringProperty attendingInstituteProperty()
    {
        return visitModel.attendingInstituteProperty();
    }

    @Override
    public StringProperty attendingDepartmentProperty()
    {
        return visitModel.attendingDepartmentProperty();
    }

    @Override
    public StringProperty locationProperty()
    {
        return visitModel.locationProperty();
    }

    @Override
    public StringProperty referringPhysicianProperty()
    {
        return visitModel.referringPhysicianProperty();
    }

    @Override
    public StringProperty referringInstituteProperty()
    {
        return visitModel.referringInstituteProperty();
    }

    @Override
    public StringProperty referringDepartmentProperty()
    {
        return visitModel.referringDepartmentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty()
    {
        return visitModel.visitStartTimeProperty();
    }

    @Override
    public IntegerProperty visitDatasourceProperty()
    {
        return visitModel.visitDatasourceProperty();
    }

    @Override
    public void fillModelWithVisitData(Visit visit)
    {
        visitModel.fillModelWithVisitData(visit);
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit)
    {
        return visitModel.fillVisitDataWithModel(visit);
    }

    @Override
    public void reset()
    {
        patientModel.reset();
        visitModel.reset();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return patientModel.dirtyBinding().or(visitModel.dirtyBinding());
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return patientModel.isDirty(property) || visitModel.isDirty(property);
    }

    @Override
    public void revertChanges()
    {
        patientModel.revertChanges();
        visitModel.revertChanges();
    }
}

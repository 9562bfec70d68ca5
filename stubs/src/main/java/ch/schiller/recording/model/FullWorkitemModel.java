package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.ECommInterface;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;

import java.time.LocalDate;
import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.model.FullWorkitemModel, written from its callers:
// a work item with its visit and patient, each part held by its own model.
public class FullWorkitemModel implements IWorkitemModel, IVisitModel, IPatientModel
{
    private final IWorkitemModel workitemModel = new WorkitemModel();
    private final IVisitModel visitModel = new VisitModel();
    private final IPatientModel patientModel = new PatientModel();

    @Override
    public ObjectProperty<Long> jobIdProperty()
    {
        return workitemModel.jobIdProperty();
    }

    @Override
    public ObjectProperty<EWorkItemState> stateProperty()
    {
        return workitemModel.stateProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty()
    {
        return workitemModel.recordingTypeProperty();
    }

    @Override
    public ObjectProperty<ECommInterface> commInterfaceProperty()
    {
        return workitemModel.commInterfaceProperty();
    }

    @Override
    public ObjectProperty<EWorkItemPriority> priorityProperty()
    {
        return workitemModel.priorityProperty();
    }

    @Override
    public StringProperty acquiringDeviceIdProperty()
    {
        return workitemModel.acquiringDeviceIdProperty();
    }

    @Override
    public StringProperty deviceIdProperty()
    {
        return workitemModel.deviceIdProperty();
    }

    @Override
    public StringProperty orderIdProperty()
    {
        return workitemModel.orderIdProperty();
    }

    @Override
    public StringProperty studyIdProperty()
    {
        return workitemModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty()
    {
        return workitemModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty medicineProperty()
    {
        return workitemModel.medicineProperty();
    }

    @Override
    public StringProperty diagnosisProperty()
    {
        return workitemModel.diagnosisProperty();
    }

    @Override
    public StringProperty indicationProperty()
    {
        return workitemModel.indicationProperty();
    }

    @Override
    public StringProperty remarkProperty()
    {
        return workitemModel.remarkProperty();
    }

    @Override
    public StringProperty orderingProviderProperty()
    {
        return workitemModel.orderingProviderProperty();
    }

    @Override
    public StringProperty orderProtocolProperty()
    {
        return workitemModel.orderProtocolProperty();
    }

    @Override
    public StringProperty genericData1Property()
    {
        return workitemModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property()
    {
        return workitemModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property()
    {
        return workitemModel.genericData3Property();
    }

    @Override
    public ObjectProperty<ZonedDateTime> startTimeProperty()
    {
        return workitemModel.startTimeProperty();
    }

    @Override
    public void fillModelWithWorkitemData(WorkItem workitem)
    {
        workitemModel.fillModelWithWorkitemData(workitem);
    }

    @Override
    public WorkItem fillWorkitemDataWithModel(WorkItem workitem)
    {
        return workitemModel.fillWorkitemDataWithModel(workitem);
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
    public void reset()
    {
        workitemModel.reset();
        visitModel.reset();
        patientModel.reset();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return workitemModel.dirtyBinding().or(visitModel.dirtyBinding()).or(patientModel.dirtyBinding());
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return workitemModel.isDirty(property) || visitModel.isDirty(property) || patientModel.isDirty(property);
    }

    @Override
    public boolean isDirty()
    {
        return workitemModel.isDirty() || visitModel.isDirty() || patientModel.isDirty();
    }

    @Override
    public void revertChanges()
    {
        workitemModel.revertChanges();
        visitModel.revertChanges();
        patientModel.revertChanges();
    }
}

package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.model.VisitModel, written from its callers:
// the visit fields as properties, filled from and written to a Visit, with dirty tracking.
public class VisitModel implements IVisitModel
{
    private final StringProperty visitUUID = new SimpleStringProperty();
    private final StringProperty visitId = new SimpleStringProperty();
    private final StringProperty attendingPhysician = new SimpleStringProperty();
    private final StringProperty attendingInstitute = new SimpleStringProperty();
    private final StringProperty attendingDepartment = new SimpleStringProperty();
    private final StringProperty location = new SimpleStringProperty();
    private final StringProperty referringPhysician = new SimpleStringProperty();
    private final StringProperty referringInstitute = new SimpleStringProperty();
    private final StringProperty referringDepartment = new SimpleStringProperty();
    private final ObjectProperty<ZonedDateTime> visitStartTime = new SimpleObjectProperty<>();
    private final IntegerProperty datasource = new SimpleIntegerProperty();
    private final PatientModel.Snapshot snapshot = new PatientModel.Snapshot(visitUUID, visitId, attendingPhysician,
        attendingInstitute, attendingDepartment, location, referringPhysician, referringInstitute, referringDepartment,
        visitStartTime, datasource);

    @Override
    public StringProperty visitUUIDProperty()
    {
        return visitUUID;
    }

    @Override
    public StringProperty visitIdProperty()
    {
        return visitId;
    }

    @Override
    public StringProperty attendingPhysicianProperty()
    {
        return attendingPhysician;
    }

    @Override
    public StringProperty attendingInstituteProperty()
    {
        return attendingInstitute;
    }

    @Override
    public StringProperty attendingDepartmentProperty()
    {
        return attendingDepartment;
    }

    @Override
    public StringProperty locationProperty()
    {
        return location;
    }

    @Override
    public StringProperty referringPhysicianProperty()
    {
        return referringPhysician;
    }

    @Override
    public StringProperty referringInstituteProperty()
    {
        return referringInstitute;
    }

    @Override
    public StringProperty referringDepartmentProperty()
    {
        return referringDepartment;
    }

    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty()
    {
        return visitStartTime;
    }

    @Override
    public IntegerProperty visitDatasourceProperty()
    {
        return datasource;
    }

    @Override
    public void fillModelWithVisitData(Visit visit)
    {
        visitUUID.set(visit.getId());
        visitId.set(visit.getVisitId());
        final ResponsiblePerson attending = visit.getAttendingPhysician();
        attendingPhysician.set(attending == null ? null : attending.getName());
        attendingInstitute.set(attending == null ? null : attending.getInstitute());
        attendingDepartment.set(attending == null ? null : attending.getDepartment());
        location.set(visit.getLocation());
        final ResponsiblePerson referring = visit.getReferringPhysician();
        referringPhysician.set(referring == null ? null : referring.getName());
        referringInstitute.set(referring == null ? null : referring.getInstitute());
        referringDepartment.set(referring == null ? null : referring.getDepartment());
        visitStartTime.set(visit.getStartTime());
        datasource.set(visit.getDataSourceFlag() == null ? 0 : visit.getDataSourceFlag().ordinal());
        snapshot.take();
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit)
    {
        visit.setId(visitUUID.get());
        visit.setVisitId(visitId.get());
        visit.setAttendingPhysician(person(attendingPhysician.get(), attendingDepartment.get(), attendingInstitute.get()));
        visit.setLocation(location.get());
        visit.setReferringPhysician(person(referringPhysician.get(), referringDepartment.get(), referringInstitute.get()));
        visit.setStartTime(visitStartTime.get());
        visit.setDataSourceFlag(EDataSourceFlag.values()[Math.max(0, Math.min(datasource.get(), EDataSourceFlag.values().length - 1))]);
        return visit;
    }

    /** A responsible person of the given values, or null when all of them are empty. */
    static ResponsiblePerson person(String name, String department, String institute)
    {
        if (isBlank(name) && isBlank(department) && isBlank(institute))
        {
            return null;
        }
        final ResponsiblePerson person = new ResponsiblePerson();
        person.setName(name);
        person.setDepartment(department);
        person.setInstitute(institute);
        return person;
    }

    private static boolean isBlank(String value)
    {
        return value == null || value.isBlank();
    }

    @Override
    public void reset()
    {
        snapshot.clear();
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
}

package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.util.UUID;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ResponsiblePerson, written from its callers.
@Entity
@Table(name = "RESPONSIBLE_PERSON")
public class ResponsiblePerson implements Serializable
{
    @Id
    private String dbId;

    @PrePersist
    void assignId()
    {
        if (dbId == null)
        {
            dbId = UUID.randomUUID().toString();
        }
    }

    private String name;

    private String department;

    private String institute;

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getDepartment()
    {
        return department;
    }

    public void setDepartment(final String department)
    {
        this.department = department;
    }

    public String getInstitute()
    {
        return institute;
    }

    public void setInstitute(final String institute)
    {
        this.institute = institute;
    }

    public ResponsiblePerson copy()
    {
        final ResponsiblePerson copy = new ResponsiblePerson();
        copy.name = name;
        copy.department = department;
        copy.institute = institute;
        return copy;
    }

    @Override
    public String toString()
    {
        return name == null ? "" : name;
    }
}

package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.util.UUID;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.Medication, written from its callers.
@Entity
@Table(name = "MEDICATION")
public class Medication implements Serializable
{
    @Id
    private String id;

    private String medicine;

    private String dose;

    private String route;

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getMedicine()
    {
        return medicine;
    }

    public void setMedicine(final String medicine)
    {
        this.medicine = medicine;
    }

    public String getDose()
    {
        return dose;
    }

    public void setDose(final String dose)
    {
        this.dose = dose;
    }

    public String getRoute()
    {
        return route;
    }

    public void setRoute(final String route)
    {
        this.route = route;
    }

    @PrePersist
    void assignId()
    {
        if (id == null)
        {
            id = UUID.randomUUID().toString();
        }
    }

    public Medication copy()
    {
        final Medication copy = new Medication();
        copy.medicine = medicine;
        copy.dose = dose;
        copy.route = route;
        return copy;
    }

    @Override
    public String toString()
    {
        return medicine == null ? "" : medicine;
    }
}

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
        return copy;
    }

    @Override
    public String toString()
    {
        return medicine == null ? "" : medicine;
    }
}

package ch.schiller.ecg.pdms.model.measurement;

import java.io.Serializable;
import java.util.UUID;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.measurement.AbstractMeasurement, written from its callers.
@Entity
@Table(name = "MEASUREMENT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "MEASUREMENT_TYPE")
public abstract class AbstractMeasurement implements Serializable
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
}

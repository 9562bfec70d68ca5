package ch.schiller.ecg.pdms.model.measurement;

import java.io.Serializable;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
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
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long dbId;
}

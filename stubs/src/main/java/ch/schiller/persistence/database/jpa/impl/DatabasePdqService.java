package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IPdqService;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabasePdqService, written from its callers:
// patient demographics query against the local database: the patient with the patient id, the visit with the visit id.
public class DatabasePdqService implements IPdqService
{
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    @Override
    public Patient executePDQByPatientID(final String patientId)
    {
        return JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.single(em, "SELECT p FROM Patient p WHERE p.patientId = ?1", Patient.class, patientId));
    }

    @Override
    public Visit executePDQByVisitID(final String visitId)
    {
        return JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.single(em, "SELECT v FROM Visit v WHERE v.visitId = ?1", Visit.class, visitId));
    }
}

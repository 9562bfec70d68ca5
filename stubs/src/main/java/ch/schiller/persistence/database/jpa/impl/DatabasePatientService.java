package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.exceptions.PersistenceException;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabasePatientService, written from its callers:
// the patients of the local database (JPA, persistence unit semaft-pu).
public class DatabasePatientService implements IPatientService
{
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    /** Gives the patient and its visits their ids where they have none yet. */
    static void assignIds(final Patient patient)
    {
        if (patient.getId() == null)
        {
            patient.setId(UUID.randomUUID().toString());
        }
        for (final Visit visit : patient.getVisits())
        {
            DatabaseVisitService.assignIds(visit);
        }
    }

    @Override
    public Patient getPatientByUID(final String patientUID)
    {
        return patientUID == null ? null : JpaSupport.read(getEntityManagerFactory(), em -> em.find(Patient.class, patientUID));
    }

    @Override
    public Patient getPatientByPatientID(final String patientId)
    {
        return JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.single(em, "SELECT p FROM Patient p WHERE p.patientId = ?1", Patient.class, patientId));
    }

    @Override
    public List<SimplePatient> getSimplePatientList(final Query<Patient> query)
    {
        return JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.list(em, query).stream().map(SimplePatient::new).collect(Collectors.toList()));
    }

    @Override
    public long getNumberOfObjects(final Query<Patient> query)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.count(em, query));
    }

    @Override
    public Patient storePatient(final Patient patient)
    {
        assignIds(patient);
        // The visits are stored by the visit service; only the person data is written here.
        return JpaSupport.write(getEntityManagerFactory(), em -> em.merge(patient.copyShallow()));
    }

    @Override
    public void updatePatient(final Patient patient)
    {
        if (getPatientByUID(patient.getId()) == null)
        {
            throw new PersistenceException("Patient to update not found");
        }
        storePatient(patient);
    }

    @Override
    public void deletePatient(final Patient patient)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final Patient stored = em.find(Patient.class, patient.getId());
            if (stored == null)
            {
                throw new PersistenceException("Patient doesn't exist");
            }
            em.remove(stored);
        });
    }

    @Override
    public boolean isPatientIdUnique(final String patientId)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.single(em, "SELECT COUNT(p) FROM Patient p WHERE p.patientId = ?1",
                                                                                    Long.class, patientId)) == 0;
    }
}

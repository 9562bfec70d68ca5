package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseVisitService, written from its callers:
// the visits of the local database.
public class DatabaseVisitService implements IVisitService
{
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    static void assignIds(final Visit visit)
    {
        if (visit.getId() == null)
        {
            visit.setId(UUID.randomUUID().toString());
        }
        for (final Recording recording : visit.getRecordings())
        {
            if (recording.getId() == null)
            {
                recording.setId(UUID.randomUUID().toString());
            }
        }
    }

    @Override
    public Visit storeVisit(final Visit visit)
    {
        assignIds(visit);
        // The recordings are stored by the recording service; only the visit data is written here,
        // its patient first where the database does not hold it yet.
        return JpaSupport.write(getEntityManagerFactory(), em ->
        {
            JpaSupport.ensureStored(em, visit);
            return em.merge(JpaSupport.shallowVisit(visit));
        });
    }

    @Override
    public void updateVisit(final Visit visit)
    {
        if (getVisitByUID(visit.getId()) == null)
        {
            throw new PersistenceException("Visit to update not found");
        }
        storeVisit(visit);
    }

    @Override
    public Visit getVisitByUID(final String visitUID)
    {
        return visitUID == null ? null : JpaSupport.read(getEntityManagerFactory(), em -> em.find(Visit.class, visitUID));
    }

    @Override
    public Visit getVisitByVisitId(final String visitId)
    {
        return JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.single(em, "SELECT v FROM Visit v WHERE v.visitId = ?1", Visit.class, visitId));
    }

    @Override
    public List<Visit> getVisitsByPatientUID(final String patientUID)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.list(em, "SELECT v FROM Visit v WHERE v.patient.id = ?1 ORDER BY v.startTime",
                                                                                  Visit.class, patientUID));
    }

    @Override
    public boolean isVisitIdUnique(final String visitId)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.single(em, "SELECT COUNT(v) FROM Visit v WHERE v.visitId = ?1",
                                                                                    Long.class, visitId)) == 0;
    }

    /** Removes the visit while it holds no recordings: one stored after the caller found it empty keeps it. */
    public void deleteVisit(final Visit visit)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final Visit stored = em.find(Visit.class, visit.getId());
            if (stored != null && stored.getRecordings().isEmpty())
            {
                if (stored.getPatient() != null)
                {
                    stored.getPatient().removeVisit(stored);
                }
                em.remove(stored);
            }
        });
    }
}

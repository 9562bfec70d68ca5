package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.IMedicationService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseMedicationService, written from its callers:
// the medications given with the recordings of the local database.
public class DatabaseMedicationService implements IMedicationService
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
    public void updateMedications(final Recording recording)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final Recording stored = em.find(Recording.class, recording.getId());
            if (stored == null)
            {
                throw new PersistenceException("Recording doesn't exist");
            }
            stored.getMedications().clear();
            for (final Medication medication : recording.getMedications())
            {
                stored.getMedications().add(medication.copy());
            }
        });
    }

    @Override
    public Medication getMedication(final String medicationUID)
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> em.find(Medication.class, medicationUID));
    }

    @Override
    public Set<Medication> getMedications(final String recordingUID)
    {
        return JpaSupport.read(getEntityManagerFactory(), em ->
        {
            final Recording recording = em.find(Recording.class, recordingUID);
            return recording == null ? Collections.<Medication> emptySet() : new LinkedHashSet<>(recording.getMedications());
        });
    }
}

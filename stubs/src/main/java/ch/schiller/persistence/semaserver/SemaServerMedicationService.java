package ch.schiller.persistence.semaserver;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.database.jpa.impl.DatabaseMedicationService;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerMedicationService, written from its callers:
// the server's side of DatabaseMedicationService, the same persistence code working on the server stand-in's database
// (see SemaServerPersistence).
public class SemaServerMedicationService extends DatabaseMedicationService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }

    @Override
    protected EntityManagerFactory getEntityManagerFactory()
    {
        return SemaServerPersistence.getEntityManagerFactory();
    }
}

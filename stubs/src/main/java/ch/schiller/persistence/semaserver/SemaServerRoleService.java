package ch.schiller.persistence.semaserver;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.database.jpa.impl.DatabaseRoleService;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerRoleService, written from its callers:
// the server's side of DatabaseRoleService, the same persistence code working on the server stand-in's database
// (see SemaServerPersistence).
public class SemaServerRoleService extends DatabaseRoleService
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

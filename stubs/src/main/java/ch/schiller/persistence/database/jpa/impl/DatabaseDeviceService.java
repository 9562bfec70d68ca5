package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;

import java.util.List;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseDeviceService, written from its callers:
// the recording devices known from the recordings of the local database.
public class DatabaseDeviceService implements ISchillerService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    /** The ids of the devices that made the stored recordings. */
    public List<String> getDeviceIds()
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.list(em,
            "SELECT DISTINCT r.deviceId FROM Recording r WHERE r.deviceId IS NOT NULL ORDER BY r.deviceId", String.class));
    }
}

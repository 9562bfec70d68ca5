package ch.schiller.persistence.semaserver;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;

import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javax.persistence.EntityManager;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerDateTimeService, written from its
// callers: the date and time of the server (stand-in: the clock of its database, see SemaServerPersistence).
public class SemaServerDateTimeService implements ISchillerService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }

    public ZonedDateTime getServerDateTime()
    {
        final EntityManager em = SemaServerPersistence.createEntityManager();
        try
        {
            final Object now = em.createNativeQuery("VALUES CURRENT_TIMESTAMP(0)").getSingleResult();
            return now instanceof Timestamp ? ((Timestamp) now).toInstant().atZone(ZoneId.systemDefault())
                : ZonedDateTime.parse(String.valueOf(now));
        }
        catch (final RuntimeException ex)
        {
            throw new PersistenceException("Server time not available", ex);
        }
        finally
        {
            em.close();
        }
    }
}

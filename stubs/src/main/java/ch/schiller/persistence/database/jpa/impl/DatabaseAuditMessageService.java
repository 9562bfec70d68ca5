package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.criteria.EOrderType;
import ch.schiller.persistence.spi.criteria.OrderBy;
import ch.schiller.persistence.spi.criteria.Query;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService, written from its callers:
// the audit log of the local database.
public class DatabaseAuditMessageService implements IAuditMessageService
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
    public void storeAuditMessage(final AuditMessage message)
    {
        if (message.getId() == null)
        {
            message.setId(UUID.randomUUID().toString());
        }
        JpaSupport.run(getEntityManagerFactory(), em -> em.merge(message));
    }

    /** The messages in the order they were written. */
    @Override
    public List<AuditMessage> getAuditMessageList(final Query<AuditMessage> query)
    {
        if (query.getOrderBy().isEmpty())
        {
            query.setOrderBy(new OrderBy("timestamp", EOrderType.ASC));
        }
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.list(em, query));
    }

    public void deleteAuditMessage(final AuditMessage message)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final AuditMessage stored = em.find(AuditMessage.class, message.getId());
            if (stored != null)
            {
                em.remove(stored);
            }
        });
    }
}

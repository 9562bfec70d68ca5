package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.persistence.spi.criteria.Query;

import java.util.List;

// Stand-in for the missing library type ch.schiller.persistence.spi.IAuditMessageService, written from its callers.
public interface IAuditMessageService extends ISchillerService
{
    void storeAuditMessage(AuditMessage message);

    List<AuditMessage> getAuditMessageList(Query<AuditMessage> query);
}

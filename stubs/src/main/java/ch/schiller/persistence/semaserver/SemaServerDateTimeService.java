package ch.schiller.persistence.semaserver;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerDateTimeService, written from its
// callers: the server's date and time service (server stand-in, see SemaServerPersistence; the parts call none of its
// own members).
public class SemaServerDateTimeService implements ISchillerService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }
}

package ch.schiller.persistence.semaserver;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.database.jpa.impl.DatabaseDeviceService;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerDeviceService, written from its callers:
// the server's side of DatabaseDeviceService (server stand-in, see SemaServerPersistence).
public class SemaServerDeviceService extends DatabaseDeviceService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Remote;
    }
}

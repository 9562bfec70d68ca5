package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseDeviceService, written from its callers:
// the device service of the local database (registered; the parts call none of its own members).
public class DatabaseDeviceService implements ISchillerService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }
}

/*
 * Gives system-level services a delegate of type T, taking the remote or the local implementation
 * depending on whether the server is currently reported unavailable. Subclasses call getService()
 * for that choice or getService(type) to force one.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;
import ch.schiller.services.ObservableServerConnectionState;

abstract class AbstractSDSService<T extends ISchillerService> implements ISchillerService
{
    private final Class<T> serviceClass;

    public AbstractSDSService(final Class<T> serviceClass)
    {
        this.serviceClass = serviceClass;
    }

    @Override
    public final EServiceType getServiceType()
    {
        return EServiceType.System;
    }

    protected final T getService()
    {
        // The connection state is read again on every call, so the choice follows the server as it
        // goes down and comes back.
        if (isOnline())
        {
            return ServiceLookup.lookupService(serviceClass, EServiceType.Remote);
        }
        else
        {
            return ServiceLookup.lookupService(serviceClass, EServiceType.Local);
        }
    }

    protected final T getService(final EServiceType serviceType)
    {
        return ServiceLookup.lookupService(serviceClass, serviceType);
    }

    protected final boolean isOnline()
    {
        return !ServiceLookup.<ObservableServerConnectionState>lookup(ObservableServerConnectionState.class).serverUnavailableProperty().get();
    }
}

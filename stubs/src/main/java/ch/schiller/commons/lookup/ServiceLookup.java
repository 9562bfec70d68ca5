package ch.schiller.commons.lookup;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Replacement for the missing library type ch.schiller.commons.lookup.ServiceLookup, written from its callers:
// the process-wide registry of service instances, looked up by type.
public final class ServiceLookup
{
    /** Told when an instance of the watched type is added or removed. */
    @FunctionalInterface
    public interface LookupListener
    {
        void lookupChanged(Class<?> type);
    }

    private static final List<Object> SERVICES = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, List<LookupListener>> LISTENERS = new ConcurrentHashMap<>();

    private ServiceLookup()
    {
    }

    public static void add(final Object service)
    {
        if (service == null)
        {
            throw new IllegalArgumentException("service is null");
        }
        SERVICES.add(service);
        notifyListeners(service);
    }

    public static void remove(final Object service)
    {
        if (service != null && SERVICES.removeIf(s -> s == service))
        {
            notifyListeners(service);
        }
    }

    /** The first registered instance of the type, or null if there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T lookup(final Class<T> type)
    {
        for (final Object service : SERVICES)
        {
            if (type.isInstance(service))
            {
                return (T) service;
            }
        }
        return null;
    }

    public static <T> Optional<T> lookupOptional(final Class<T> type)
    {
        return Optional.ofNullable(lookup(type));
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> lookupAll(final Class<T> type)
    {
        final List<T> result = new ArrayList<>();
        for (final Object service : SERVICES)
        {
            if (type.isInstance(service))
            {
                result.add((T) service);
            }
        }
        return result;
    }

    public static boolean exists(final Class<?> type)
    {
        return lookup(type) != null;
    }

    /** The registered instance of the type whose service type is the given one (Local, Remote, System), or null. */
    @SuppressWarnings("unchecked")
    public static <T> T lookupService(final Class<T> type, final EServiceType serviceType)
    {
        for (final Object service : SERVICES)
        {
            if (type.isInstance(service) && service instanceof ISchillerService
                    && ((ISchillerService) service).getServiceType() == serviceType)
            {
                return (T) service;
            }
        }
        return null;
    }

    /** Registers the listener for changes of the type, and calls it at once if an instance is already there. */
    public static void addAndNotifyLookupListener(final Class<?> type, final LookupListener listener)
    {
        LISTENERS.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
        if (exists(type))
        {
            listener.lookupChanged(type);
        }
    }

    private static void notifyListeners(final Object service)
    {
        for (final Map.Entry<Class<?>, List<LookupListener>> entry : LISTENERS.entrySet())
        {
            if (entry.getKey().isInstance(service))
            {
                for (final LookupListener listener : entry.getValue())
                {
                    listener.lookupChanged(entry.getKey());
                }
            }
        }
    }
}

package ch.schiller.ecg.data.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.data.event.IEventList, written from its
// callers: the events of a recording in time order.
public interface IEventList extends Iterable<Event>
{
    List<Event> getEvents();

    @Override
    default Iterator<Event> iterator()
    {
        return getEvents().iterator();
    }

    default int size()
    {
        return getEvents().size();
    }

    /** The events of the given types, in time order. */
    default List<Event> getEvents(final EEventType... types)
    {
        final List<EEventType> wanted = Arrays.asList(types);
        final List<Event> result = new ArrayList<>();
        for (final Event event : getEvents())
        {
            if (wanted.contains(event.getType()))
            {
                result.add(event);
            }
        }
        return result;
    }

    /** The first event of the type, or null. */
    default Event getSingleEvent(final EEventType type)
    {
        for (final Event event : getEvents())
        {
            if (event.getType() == type)
            {
                return event;
            }
        }
        return null;
    }

    /** A changeable copy. */
    default IMutableEventList cloneMutable()
    {
        final MutableEventList copy = new MutableEventList();
        copy.addAll(getEvents());
        return copy;
    }
}

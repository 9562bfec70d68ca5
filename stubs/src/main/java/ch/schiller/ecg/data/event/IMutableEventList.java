package ch.schiller.ecg.data.event;

import java.util.Collection;

// Stand-in for the missing library type ch.schiller.ecg.data.event.IMutableEventList, written from
// its callers: a changeable event list.
public interface IMutableEventList extends IEventList
{
    /** Inserts the event at its place in time order. */
    void add(Event event);

    void addAll(Collection<? extends Event> events);

    boolean remove(Event event);

    boolean removeAll(Collection<? extends Event> events);

    /** A read-only copy. */
    IEventList cloneImmutable();
}

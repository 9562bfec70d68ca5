package ch.schiller.ecg.data.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.data.event.MutableEventList, written from
// its callers: an event list kept sorted by timestamp (events at the same time keep their order).
public class MutableEventList implements IMutableEventList, java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private final List<Event> events = new ArrayList<>();

    public MutableEventList()
    {
    }

    @Override
    public synchronized List<Event> getEvents()
    {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    @Override
    public Iterator<Event> iterator()
    {
        return getEvents().iterator();
    }

    @Override
    public synchronized void add(final Event event)
    {
        int index = events.size();
        while (index > 0 && events.get(index - 1).getTimestamp() > event.getTimestamp())
        {
            index--;
        }
        events.add(index, event);
    }

    @Override
    public void addAll(final Collection<? extends Event> toAdd)
    {
        for (final Event event : toAdd)
        {
            add(event);
        }
    }

    @Override
    public synchronized boolean remove(final Event event)
    {
        return events.remove(event);
    }

    @Override
    public synchronized boolean removeAll(final Collection<? extends Event> toRemove)
    {
        return events.removeAll(toRemove);
    }

    @Override
    public IEventList cloneImmutable()
    {
        return new Snapshot(getEvents());
    }

    /** A read-only event list. */
    static final class Snapshot implements IEventList, java.io.Serializable
    {
        private static final long serialVersionUID = 1L;
        private final List<Event> events;

        Snapshot(final List<Event> events)
        {
            this.events = Collections.unmodifiableList(new ArrayList<>(events));
        }

        @Override
        public List<Event> getEvents()
        {
            return events;
        }
    }
}

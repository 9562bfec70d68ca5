package ch.schiller.ecg.data.event;

import java.util.Collections;

// Stand-in for the missing library type ch.schiller.ecg.data.event.EventListUtils, written from its
// callers.
public final class EventListUtils
{
    /** A shared event list without events. */
    public static final IEventList EMPTY_EVENTLIST = new MutableEventList.Snapshot(Collections.emptyList());

    private EventListUtils()
    {
    }
}

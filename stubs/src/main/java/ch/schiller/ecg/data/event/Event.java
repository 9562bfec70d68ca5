package ch.schiller.ecg.data.event;

import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.data.event.Event, written from its
// callers: something that happened during a recording, at a time in milliseconds after its start.
public class Event implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private final EEventType type;
    private final int timestamp;

    public Event(final EEventType type, final int timestamp)
    {
        this.type = Objects.requireNonNull(type);
        this.timestamp = timestamp;
    }

    public EEventType getType()
    {
        return type;
    }

    /** Milliseconds after the recording start. */
    public int getTimestamp()
    {
        return timestamp;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o != null && o.getClass() == getClass() && ((Event) o).type == type && ((Event) o).timestamp == timestamp;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, timestamp);
    }

    @Override
    public String toString()
    {
        return type + "@" + timestamp;
    }
}

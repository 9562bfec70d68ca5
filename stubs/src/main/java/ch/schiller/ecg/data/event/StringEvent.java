package ch.schiller.ecg.data.event;

import java.util.Objects;

// Stand-in for the missing library type ch.schiller.ecg.data.event.StringEvent, written from its
// callers: an event carrying a text (e.g. a manual event's comment), which may be null.
public class StringEvent extends Event
{
    private static final long serialVersionUID = 1L;
    private final String text;

    public StringEvent(final EEventType type, final int timestamp, final String text)
    {
        super(type, timestamp);
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    @Override
    public boolean equals(final Object o)
    {
        return super.equals(o) && Objects.equals(text, ((StringEvent) o).text);
    }

    @Override
    public int hashCode()
    {
        return 31 * super.hashCode() + Objects.hashCode(text);
    }
}

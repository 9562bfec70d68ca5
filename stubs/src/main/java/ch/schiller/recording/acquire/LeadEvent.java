package ch.schiller.recording.acquire;

import ch.schiller.ecg.data.ISignal;

import javafx.event.Event;
import javafx.event.EventType;

// Replacement for the missing library type ch.schiller.recording.acquire.LeadEvent, written from its callers: a lead of the
// online ECG was chosen.
public class LeadEvent extends Event
{
    public static final EventType<LeadEvent> ANY = new EventType<>(Event.ANY, "LEAD");
    public static final EventType<LeadEvent> LEAD_SELECTED = new EventType<>(ANY, "LEAD_SELECTED");

    private final transient ISignal leadSignal;

    public LeadEvent(EventType<LeadEvent> eventType, ISignal leadSignal)
    {
        super(eventType);
        this.leadSignal = leadSignal;
    }

    public ISignal getLeadSignal()
    {
        return leadSignal;
    }
}

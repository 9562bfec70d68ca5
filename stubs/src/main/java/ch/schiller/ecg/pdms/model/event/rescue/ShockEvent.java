package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.rescue.ShockEvent, written from its callers:
// a defibrillation shock delivered during a rescue recording.
public class ShockEvent extends Event
{
    public ShockEvent(final int timestamp)
    {
        super(EEventType.SHOCK, timestamp);
    }
}

package ch.schiller.ecg.pdms.model.event.rescue;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.rescue.ShockEvent, written from its callers.
public class ShockEvent {
}

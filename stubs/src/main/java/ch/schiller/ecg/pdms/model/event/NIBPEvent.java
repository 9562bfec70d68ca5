package ch.schiller.ecg.pdms.model.event;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.NIBPEvent, written from its callers.
public interface NIBPEvent {
}

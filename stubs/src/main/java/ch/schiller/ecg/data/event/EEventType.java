package ch.schiller.ecg.data.event;

// Stand-in for the missing library type ch.schiller.ecg.data.event.EEventType, written from its callers.
public enum EEventType {
}

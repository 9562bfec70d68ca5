package ch.schiller.ecg.data.event;

// Stand-in for the missing library type ch.schiller.ecg.data.event.EventListUtils, written from its callers.
public class EventListUtils {
}

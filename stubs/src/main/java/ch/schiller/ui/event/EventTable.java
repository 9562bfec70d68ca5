package ch.schiller.ui.event;

// Stand-in for the missing library type ch.schiller.ui.event.EventTable, written from its callers.
public class EventTable {
}

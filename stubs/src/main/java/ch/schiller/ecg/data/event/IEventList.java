package ch.schiller.ecg.data.event;

// Stand-in for the missing library type ch.schiller.ecg.data.event.IEventList, written from its callers.
public interface IEventList {
}

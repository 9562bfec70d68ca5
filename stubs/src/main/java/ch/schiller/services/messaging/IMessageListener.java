package ch.schiller.services.messaging;

// Stand-in for the missing library type ch.schiller.services.messaging.IMessageListener, written from its callers.
public interface IMessageListener<T> {
}

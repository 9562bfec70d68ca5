package ch.schiller.services.messaging;

// Stand-in for the missing library type ch.schiller.services.messaging.Message, written from its callers.
public class Message<T> {
}

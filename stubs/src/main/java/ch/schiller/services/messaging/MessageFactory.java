package ch.schiller.services.messaging;

// Stand-in for the missing library type ch.schiller.services.messaging.MessageFactory, written from its callers.
public class MessageFactory {
}

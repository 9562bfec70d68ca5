package ch.schiller.services.messaging;

// Stand-in for the missing library type ch.schiller.services.messaging.EMessageType, written from its callers.
public enum EMessageType {
}

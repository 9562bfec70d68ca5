package ch.schiller.services.messaging;

// Stand-in for the missing library type ch.schiller.services.messaging.IMessageService, written from its callers.
public interface IMessageService {
}

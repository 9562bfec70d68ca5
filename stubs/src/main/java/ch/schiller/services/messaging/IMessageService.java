package ch.schiller.services.messaging;

// Replacement for the missing library type ch.schiller.services.messaging.IMessageService, written from its callers:
// hands published messages to the registered listeners.
public interface IMessageService
{
    void publish(Message<?> message);

    void addMessageListener(IMessageListener<?> listener);

    void removeMessageListener(IMessageListener<?> listener);
}

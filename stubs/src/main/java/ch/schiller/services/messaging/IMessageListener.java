package ch.schiller.services.messaging;

// Replacement for the missing library type ch.schiller.services.messaging.IMessageListener, written from its callers:
// receives the messages it accepts.
public interface IMessageListener<T>
{
    boolean acceptMessage(Message<T> message);

    void messageReceived(Message<T> message);
}

package ch.schiller.services.messaging;

// Replacement for the missing library type ch.schiller.services.messaging.Message, written from its callers: an event
// of a type about a payload, sent through the IMessageService.
public class Message<T>
{
    private final EMessageType type;
    private final T payload;

    public Message(final EMessageType type, final T payload)
    {
        this.type = type;
        this.payload = payload;
    }

    public EMessageType getType()
    {
        return type;
    }

    public T getPayload()
    {
        return payload;
    }

    @Override
    public String toString()
    {
        return type + "(" + payload + ")";
    }
}

package ch.schiller.services.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;

import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.services.messaging.MessageService, written from its callers: hands
// each published message, on the FX application thread (the listeners change their screens), to every registered
// listener that accepts it.
public class MessageService implements IMessageService
{
    private final List<IMessageListener<?>> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void publish(final Message<?> message)
    {
        if (!Platform.isFxApplicationThread())
        {
            Platform.runLater(() -> publish(message));
            return;
        }
        for (final IMessageListener listener : listeners)
        {
            try
            {
                if (listener.acceptMessage(message))
                {
                    listener.messageReceived(message);
                }
            }
            catch (final ClassCastException e)
            {
                // the listener waits for messages about another kind of payload
            }
            catch (final RuntimeException e)
            {
                LoggerFactory.getLogger(MessageService.class).error("Message listener failed on {}", message, e);
            }
        }
    }

    @Override
    public void addMessageListener(final IMessageListener<?> listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void removeMessageListener(final IMessageListener<?> listener)
    {
        listeners.remove(listener);
    }
}

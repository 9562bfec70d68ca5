package ch.schiller.services;

import ch.schiller.semaserver.util.ServerConnectionUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanPropertyBase;

// Replacement for the missing library type ch.schiller.services.ObservableServerConnectionState, written from its
// callers: whether the server is unavailable (unreachable or of an invalid version), polled in the background. A refresh
// is seen at once by get(); listeners and bindings are told on the JavaFX application thread.
public class ObservableServerConnectionState
{
    private static final long POLL_SECONDS = 10;

    private final StateProperty serverUnavailable = new StateProperty();
    private ScheduledFuture<?> polling;

    public ReadOnlyBooleanProperty serverUnavailableProperty()
    {
        return serverUnavailable;
    }

    /** Checks the server now. */
    public void refresh()
    {
        serverUnavailable.update(!ServerConnectionUtil.isServerReachableAndVersionValid());
    }

    public synchronized void startPolling()
    {
        if (polling == null && !TaskScheduler.getInstance().isShutdown())
        {
            polling = TaskScheduler.getInstance().scheduleWithFixedDelay(this::refresh, 0, POLL_SECONDS, TimeUnit.SECONDS);
        }
    }

    public synchronized void stopPolling()
    {
        if (polling != null)
        {
            polling.cancel(false);
            polling = null;
        }
    }

    private final class StateProperty extends ReadOnlyBooleanPropertyBase
    {
        private volatile boolean value = true;

        @Override
        public boolean get()
        {
            return value;
        }

        void update(final boolean newValue)
        {
            if (newValue == value)
            {
                return;
            }
            value = newValue;
            if (Platform.isFxApplicationThread())
            {
                fireValueChangedEvent();
                return;
            }
            try
            {
                Platform.runLater(this::fireValueChangedEvent);
            }
            catch (final IllegalStateException e)
            {
                fireValueChangedEvent();
            }
        }

        @Override
        public Object getBean()
        {
            return ObservableServerConnectionState.this;
        }

        @Override
        public String getName()
        {
            return "serverUnavailable";
        }
    }
}

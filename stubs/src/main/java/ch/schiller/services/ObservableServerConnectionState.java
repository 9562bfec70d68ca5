package ch.schiller.services;

import ch.schiller.semaserver.util.ServerConnectionUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

// Replacement for the missing library type ch.schiller.services.ObservableServerConnectionState, written from its
// callers: whether the server is unavailable (unreachable or of an invalid version), polled in the background.
public class ObservableServerConnectionState
{
    private static final long POLL_SECONDS = 10;

    private final ReadOnlyBooleanWrapper serverUnavailable = new ReadOnlyBooleanWrapper(this, "serverUnavailable", true);
    private ScheduledFuture<?> polling;

    public ReadOnlyBooleanProperty serverUnavailableProperty()
    {
        return serverUnavailable.getReadOnlyProperty();
    }

    /** Checks the server now and updates the state (on the FX thread when it runs). */
    public void refresh()
    {
        final boolean unavailable = !ServerConnectionUtil.isServerReachableAndVersionValid();
        if (Platform.isFxApplicationThread())
        {
            serverUnavailable.set(unavailable);
            return;
        }
        try
        {
            Platform.runLater(() -> serverUnavailable.set(unavailable));
        }
        catch (final IllegalStateException e)
        {
            serverUnavailable.set(unavailable);
        }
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
}

package ch.schiller.services;

import ch.schiller.semaserver.util.ServerConnectionUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Replacement for the missing library type ch.schiller.services.KeepAliveService, written from its callers: contacts the
// server once a minute so that the connection stays in use while the program runs with network on.
public class KeepAliveService
{
    private static final long INTERVAL_SECONDS = 60;
    private ScheduledFuture<?> future;

    public synchronized void start()
    {
        if (future == null)
        {
            future = TaskScheduler.getInstance().scheduleWithFixedDelay(ServerConnectionUtil::isServerReachable, 0,
                    INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
    }

    public synchronized void stop()
    {
        if (future != null)
        {
            future.cancel(false);
            future = null;
        }
    }
}

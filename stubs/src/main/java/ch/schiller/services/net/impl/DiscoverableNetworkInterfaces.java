package ch.schiller.services.net.impl;

import ch.schiller.services.TaskScheduler;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Replacement for the missing library type ch.schiller.services.net.impl.DiscoverableNetworkInterfaces, written from its
// callers: the machine's network interfaces that are up (not loopback), read again at each poll.
public class DiscoverableNetworkInterfaces
{
    private final Duration interval;
    private final Duration initialDelay;
    private volatile List<NetworkInterface> interfaces = Collections.emptyList();
    private ScheduledFuture<?> polling;

    public DiscoverableNetworkInterfaces(final Duration interval, final Duration initialDelay)
    {
        this.interval = interval;
        this.initialDelay = initialDelay;
    }

    public synchronized void startPolling()
    {
        if (polling == null)
        {
            polling = TaskScheduler.getInstance().scheduleWithFixedDelay(this::update, initialDelay.toMillis(),
                    interval.toMillis(), TimeUnit.MILLISECONDS);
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

    public List<NetworkInterface> getInterfaces()
    {
        return interfaces;
    }

    private void update()
    {
        final List<NetworkInterface> found = new ArrayList<>();
        try
        {
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (networkInterface.isUp() && !networkInterface.isLoopback())
                {
                    found.add(networkInterface);
                }
            }
        }
        catch (final SocketException e)
        {
            // no interfaces readable this time
        }
        interfaces = Collections.unmodifiableList(found);
    }
}

package ch.schiller.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.services.TaskScheduler, written from its callers: the program's
// scheduled background tasks and one queue of tasks run one after another, on daemon threads.
public final class TaskScheduler
{
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(8, threads("scheduler"));
    private final ExecutorService sequential = Executors.newSingleThreadExecutor(threads("sequential"));

    private TaskScheduler()
    {
    }

    public static TaskScheduler getInstance()
    {
        return INSTANCE;
    }

    private static ThreadFactory threads(final String name)
    {
        final AtomicInteger count = new AtomicInteger();
        return runnable ->
        {
            final Thread thread = new Thread(runnable, "TaskScheduler-" + name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    private static Runnable logged(final Runnable task)
    {
        return () ->
        {
            try
            {
                task.run();
            }
            catch (final RuntimeException e)
            {
                LoggerFactory.getLogger(TaskScheduler.class).error("Scheduled task failed", e);
                throw e;
            }
        };
    }

    /** Runs the task after all tasks submitted before it have finished. */
    public Future<?> submitSequentialTask(final Runnable task)
    {
        return sequential.submit(logged(task));
    }

    public ScheduledFuture<?> schedule(final Runnable task, final long delay, final TimeUnit unit)
    {
        return scheduler.schedule(logged(task), delay, unit);
    }

    public ScheduledFuture<?> scheduleAtFixedRate(final Runnable task, final long initialDelay, final long period, final TimeUnit unit)
    {
        return scheduler.scheduleAtFixedRate(logged(task), initialDelay, period, unit);
    }

    public ScheduledFuture<?> scheduleWithFixedDelay(final Runnable task, final long initialDelay, final long delay, final TimeUnit unit)
    {
        return scheduler.scheduleWithFixedDelay(logged(task), initialDelay, delay, unit);
    }

    public boolean isShutdown()
    {
        return scheduler.isShutdown();
    }

    /** Stops taking tasks and waits up to the timeout (seconds) for running ones. */
    public void stopScheduler(final int timeoutSeconds)
    {
        scheduler.shutdown();
        sequential.shutdown();
        try
        {
            if (!sequential.awaitTermination(timeoutSeconds, TimeUnit.SECONDS))
            {
                sequential.shutdownNow();
            }
            if (!scheduler.awaitTermination(1, TimeUnit.SECONDS))
            {
                scheduler.shutdownNow();
            }
        }
        catch (final InterruptedException e)
        {
            Thread.currentThread().interrupt();
            sequential.shutdownNow();
            scheduler.shutdownNow();
        }
    }
}

package ch.schiller.commons.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.commons.io.DirectoryListener, written from its callers: watches a
// directory on a background thread and tells the callback of every file created or changed in it.
public class DirectoryListener
{
    /** Told of a created or changed file. */
    @FunctionalInterface
    public interface IDirectoryChangeCallback
    {
        void directoryChanged(Path path);
    }

    /** Passes on only the files the filter accepts. */
    public static class FilteredDirectoryChangeCallback implements IDirectoryChangeCallback
    {
        private final FileFilter filter;
        private final IDirectoryChangeCallback callback;

        public FilteredDirectoryChangeCallback(final FileFilter filter, final IDirectoryChangeCallback callback)
        {
            this.filter = filter;
            this.callback = callback;
        }

        public FilteredDirectoryChangeCallback(final FilenameFilter filter, final IDirectoryChangeCallback callback)
        {
            this(file -> filter.accept(file.getParentFile(), file.getName()), callback);
        }

        @Override
        public void directoryChanged(final Path path)
        {
            if (path == null || filter.accept(path.toFile()))
            {
                callback.directoryChanged(path);
            }
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(DirectoryListener.class);

    private final Path directory;
    private final IDirectoryChangeCallback callback;
    private WatchService watchService;
    private Thread thread;

    public DirectoryListener(final Path directory, final IDirectoryChangeCallback callback)
    {
        this.directory = directory;
        this.callback = callback;
    }

    public Path getDirectory()
    {
        return directory;
    }

    public synchronized void startListening()
    {
        if (thread != null)
        {
            return;
        }
        try
        {
            watchService = FileSystems.getDefault().newWatchService();
            directory.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
        }
        catch (final IOException e)
        {
            LOG.error("Cannot watch directory {}", directory, e);
            return;
        }
        final WatchService service = watchService;
        thread = new Thread(() -> watch(service), "DirectoryListener-" + directory.getFileName());
        thread.setDaemon(true);
        thread.start();
    }

    private void watch(final WatchService service)
    {
        try
        {
            while (!Thread.currentThread().isInterrupted())
            {
                final WatchKey key = service.take();
                for (final WatchEvent<?> event : key.pollEvents())
                {
                    if (event.context() instanceof Path)
                    {
                        final File file = directory.resolve((Path) event.context()).toFile();
                        if (file.isFile())
                        {
                            callback.directoryChanged(file.toPath());
                        }
                    }
                }
                if (!key.reset())
                {
                    return;
                }
            }
        }
        catch (final InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (final ClosedWatchServiceException e)
        {
            // stopped
        }
        catch (final RuntimeException e)
        {
            LOG.error("Directory listener of {} failed", directory, e);
        }
    }

    public synchronized void stopListening()
    {
        if (thread == null)
        {
            return;
        }
        thread.interrupt();
        thread = null;
        try
        {
            watchService.close();
        }
        catch (final IOException e)
        {
            LOG.warn("Watch service of {} did not close", directory, e);
        }
    }
}

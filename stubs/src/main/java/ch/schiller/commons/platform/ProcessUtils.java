package ch.schiller.commons.platform;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.commons.platform.ProcessUtils, written from its callers: runs an
// external program and waits until it ends.
public final class ProcessUtils
{
    private ProcessUtils()
    {
    }

    /** Starts the executable with the parameters in its own folder and returns its exit code once it has ended. */
    public static int forkAndWait(final Path executable, final String... parameters) throws IOException
    {
        final List<String> command = new ArrayList<>();
        command.add(executable.toString());
        command.addAll(Arrays.asList(parameters));
        final ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        if (executable.toAbsolutePath().getParent() != null)
        {
            builder.directory(executable.toAbsolutePath().getParent().toFile());
        }
        final Process process = builder.start();
        final int exitCode;
        try
        {
            exitCode = process.waitFor();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for " + executable);
        }
        LoggerFactory.getLogger(ProcessUtils.class).info("{} ended with exit code {}", executable, exitCode);
        return exitCode;
    }
}

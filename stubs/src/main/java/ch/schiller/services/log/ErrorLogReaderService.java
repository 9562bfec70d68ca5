package ch.schiller.services.log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.services.log.ErrorLogReaderService, written from its callers: reads
// the warnings and errors back from the program's log files (sema.log*, written with StructuredLogFormatter) in the log
// folder, newest first.
public class ErrorLogReaderService extends Service<List<LogRecord>>
{
    private static final String LOG_FILE_PREFIX = "sema.log";

    private final Path logPath;

    public ErrorLogReaderService(final Path logPath)
    {
        this.logPath = logPath;
    }

    @Override
    protected Task<List<LogRecord>> createTask()
    {
        return new Task<List<LogRecord>>()
        {
            @Override
            protected List<LogRecord> call() throws IOException
            {
                final List<LogRecord> records = new ArrayList<>();
                if (!Files.isDirectory(logPath))
                {
                    return records;
                }
                try (Stream<Path> files = Files.list(logPath))
                {
                    for (final Path file : (Iterable<Path>) files.filter(p -> p.getFileName().toString().startsWith(LOG_FILE_PREFIX)
                            && !p.getFileName().toString().endsWith(".lck"))::iterator)
                    {
                        for (final String line : Files.readAllLines(file, StandardCharsets.UTF_8))
                        {
                            final LogRecord record = parse(line);
                            if (record != null && record.getLevel().intValue() >= Level.WARNING.intValue())
                            {
                                records.add(record);
                            }
                        }
                    }
                }
                records.sort(Comparator.comparingLong(LogRecord::getMillis).reversed());
                return records;
            }
        };
    }

    static LogRecord parse(final String line)
    {
        final String[] fields = line.split(StructuredLogFormatter.SEPARATOR, 4);
        if (fields.length < 4)
        {
            return null;
        }
        try
        {
            final LogRecord record = new LogRecord(Level.parse(fields[1]), StructuredLogFormatter.unescape(fields[3]));
            record.setInstant(Instant.parse(fields[0]));
            record.setLoggerName(StructuredLogFormatter.unescape(fields[2]));
            return record;
        }
        catch (final IllegalArgumentException | DateTimeParseException e)
        {
            return null;
        }
    }
}

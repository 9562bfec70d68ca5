package ch.schiller.services.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

// Replacement for the missing library type ch.schiller.services.log.StructuredLogFormatter, written from its callers:
// one log record per line, tab-separated: ISO instant, level, logger, message (with the stack trace of a thrown
// exception); tabs, line breaks and backslashes in the fields are escaped, so that ErrorLogReaderService can read it back.
public class StructuredLogFormatter extends Formatter
{
    static final String SEPARATOR = "\t";

    @Override
    public String format(final LogRecord record)
    {
        String message = formatMessage(record);
        if (record.getThrown() != null)
        {
            final StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            message = message + "\n" + trace;
        }
        return Instant.ofEpochMilli(record.getMillis()) + SEPARATOR + record.getLevel().getName() + SEPARATOR
                + escape(record.getLoggerName()) + SEPARATOR + escape(message) + System.lineSeparator();
    }

    static String escape(final String text)
    {
        return text == null ? "" : text.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "").replace("\n", "\\n");
    }

    static String unescape(final String text)
    {
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            final char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length())
            {
                final char next = text.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }
}

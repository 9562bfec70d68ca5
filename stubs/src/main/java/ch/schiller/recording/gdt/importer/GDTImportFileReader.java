package ch.schiller.recording.gdt.importer;

import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.message.GDTMessage;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.recording.gdt.importer.GDTImportFileReader, written from its
// callers: reads the GDT files of the import folder, oldest first, optionally only those addressed to this device,
// and deletes them once read when asked to.
public class GDTImportFileReader
{
    /** Which messages of the import folder are read. */
    public enum EImportFilter
    {
        /** All messages. */
        NONE,
        /** Only messages whose receiver (field 8315) is the configured device id. */
        DEVICE_ID
    }

    private static final Logger LOG = LoggerFactory.getLogger(GDTImportFileReader.class);

    private final IGDTConfigProvider configProvider;
    private final EImportFilter filter;

    public GDTImportFileReader(IGDTConfigProvider configProvider, EImportFilter filter)
    {
        this.configProvider = configProvider;
        this.filter = filter;
    }

    public List<GDTMessage> getGdtMessages(int maxCount, boolean deleteFiles)
    {
        final List<GDTMessage> messages = new ArrayList<>();
        final String directory = configProvider.getImportDirectory();
        if (directory == null || !Files.isDirectory(Paths.get(directory)))
        {
            return messages;
        }
        final List<Path> files;
        try (Stream<Path> list = Files.list(Paths.get(directory)))
        {
            files = list.filter(Files::isRegularFile).sorted(Comparator.comparing(GDTImportFileReader::lastModified))
                    .collect(Collectors.toList());
        }
        catch (final IOException ex)
        {
            LOG.error("GDT import directory {} could not be read", directory, ex);
            return messages;
        }
        final String charsetName = configProvider.getCharset();
        final Charset charset = charsetName == null ? null : Charset.forName(charsetName);
        for (final Path file : files)
        {
            if (messages.size() >= maxCount)
            {
                break;
            }
            final GDTMessage message = GDTMessage.read(file, charset);
            if (message.getRecordType() == null)
            {
                continue;
            }
            if (filter == EImportFilter.DEVICE_ID && message.getReceiverId() != null
                    && !message.getReceiverId().equalsIgnoreCase(configProvider.getDeviceId()))
            {
                continue;
            }
            messages.add(message);
            if (deleteFiles)
            {
                try
                {
                    Files.deleteIfExists(file);
                }
                catch (final IOException ex)
                {
                    LOG.error("GDT file {} could not be deleted", file, ex);
                }
            }
        }
        return messages;
    }

    private static long lastModified(Path file)
    {
        return file.toFile().lastModified();
    }
}

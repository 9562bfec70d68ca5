package ch.schiller.recording.sema2.importer;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.recording.sema2.ISema2ConfigProvider;
import ch.schiller.recording.sema2.message.Sema2PatientMessage;
import ch.schiller.recording.sema2.util.Sema2ImportFilenameFilter;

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

// Replacement for the missing library type ch.schiller.recording.sema2.importer.Sema2ImportFileReader, written from
// its callers: reads the patients of the Sema2 import folder, oldest file first. A Sema2 patient file holds the
// patient lines in the GDT line layout (length, field id, content; fields 3000 to 3623), which shares its settings
// page with GDT. Files without a patient id are skipped; read files are deleted when asked to.
public class Sema2ImportFileReader
{
    private static final Logger LOG = LoggerFactory.getLogger(Sema2ImportFileReader.class);

    private final Path directory;
    private final Charset charset;

    /** Reads the folder and charset of the registered Sema2 settings. */
    public Sema2ImportFileReader()
    {
        this(Paths.get(ServiceLookup.lookup(ISema2ConfigProvider.class).getImportDirectory()),
                charsetOf(ServiceLookup.lookup(ISema2ConfigProvider.class).getCharset()));
    }

    public Sema2ImportFileReader(Path directory, Charset charset)
    {
        this.directory = directory;
        this.charset = charset;
    }

    private static Charset charsetOf(String name)
    {
        return name == null ? null : Charset.forName(name);
    }

    public List<Sema2PatientMessage> getPatientMessages(int maxCount, boolean deleteFiles)
    {
        final List<Sema2PatientMessage> messages = new ArrayList<>();
        if (directory == null || !Files.isDirectory(directory))
        {
            return messages;
        }
        final Sema2ImportFilenameFilter filter = new Sema2ImportFilenameFilter();
        final List<Path> files;
        try (Stream<Path> list = Files.list(directory))
        {
            files = list.filter(Files::isRegularFile).filter(f -> filter.accept(directory.toFile(), f.getFileName().toString()))
                    .sorted(Comparator.comparingLong(f -> f.toFile().lastModified())).collect(Collectors.toList());
        }
        catch (final IOException ex)
        {
            LOG.error("Sema2 import directory {} could not be read", directory, ex);
            return messages;
        }
        for (final Path file : files)
        {
            if (messages.size() >= maxCount)
            {
                break;
            }
            final Patient patient = GDTMessage.read(file, charset).getPatient();
            if (patient.getPatientId() == null || patient.getPatientId().isBlank())
            {
                continue;
            }
            messages.add(new Sema2PatientMessage(file.toString(), patient));
            if (deleteFiles)
            {
                try
                {
                    Files.deleteIfExists(file);
                }
                catch (final IOException ex)
                {
                    LOG.error("Sema2 file {} could not be deleted", file, ex);
                }
            }
        }
        return messages;
    }
}

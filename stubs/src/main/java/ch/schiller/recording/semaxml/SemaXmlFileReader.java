package ch.schiller.recording.semaxml;

import ch.schiller.recording.semaxml.exception.ESemaXmlImportError;
import ch.schiller.recording.semaxml.exception.SemaXmlImportException;
import ch.schiller.recording.semaxml.model.SemaXml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.recording.semaxml.SemaXmlFileReader, written from its callers:
// reads the SEMA XML messages of a folder, oldest file first, and deletes the files once read when asked to.
public class SemaXmlFileReader
{
    private static final Logger LOG = LoggerFactory.getLogger(SemaXmlFileReader.class);

    private final Path directory;

    public SemaXmlFileReader(Path directory)
    {
        this.directory = directory;
    }

    public List<SemaXml> getMessages(int maxCount, boolean deleteFiles)
    {
        final List<SemaXml> messages = new ArrayList<>();
        if (directory == null || !Files.isDirectory(directory))
        {
            return messages;
        }
        final SemaXmlImportFilter filter = new SemaXmlImportFilter();
        final List<Path> files;
        try (Stream<Path> list = Files.list(directory))
        {
            files = list.filter(Files::isRegularFile).filter(f -> filter.accept(directory.toFile(), f.getFileName().toString()))
                    .sorted(Comparator.comparingLong(f -> f.toFile().lastModified())).collect(Collectors.toList());
        }
        catch (final IOException ex)
        {
            LOG.error("SEMA XML import directory {} could not be read", directory, ex);
            return messages;
        }
        for (final Path file : files)
        {
            if (messages.size() >= maxCount)
            {
                break;
            }
            final SemaXml message = read(file);
            messages.add(message);
            if (deleteFiles)
            {
                try
                {
                    Files.deleteIfExists(file);
                }
                catch (final IOException ex)
                {
                    LOG.error("SEMA XML file {} could not be deleted", file, ex);
                }
            }
        }
        return messages;
    }

    private static SemaXml read(Path file)
    {
        try
        {
            final SemaXml message = (SemaXml) JAXBContext.newInstance(SemaXml.class).createUnmarshaller().unmarshal(file.toFile());
            message.setFilePath(file.toString());
            return message;
        }
        catch (final JAXBException | RuntimeException ex)
        {
            throw new SemaXmlImportException(ESemaXmlImportError.InvalidFile, file.toString());
        }
    }
}

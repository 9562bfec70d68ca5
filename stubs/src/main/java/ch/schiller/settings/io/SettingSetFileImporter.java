package ch.schiller.settings.io;

import ch.schiller.updater.model.settingset.Section;
import ch.schiller.updater.model.settingset.Setting;
import ch.schiller.updater.model.settingset.SettingSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationException;

// Replacement for the missing library type ch.schiller.settings.io.SettingSetFileImporter, written from its callers:
// reads a setting set file (<model>-<version>-Settings.xml) from a folder.
public class SettingSetFileImporter
{
    private final Path directory;
    private final String fileName;

    public SettingSetFileImporter(final Path directory, final String fileName)
    {
        this.directory = directory;
        this.fileName = fileName;
    }

    /** The setting set in the file; a file that is no valid setting set gives a ValidationException. */
    public SettingSet loadSettings() throws IOException, ValidationException
    {
        final Object read;
        try (InputStream in = Files.newInputStream(directory.resolve(fileName)))
        {
            read = JAXBContext.newInstance(SettingSet.class).createUnmarshaller().unmarshal(in);
        }
        catch (final JAXBException e)
        {
            throw new ValidationException(fileName + " is not a setting set file", e);
        }
        if (!(read instanceof SettingSet))
        {
            throw new ValidationException(fileName + " is not a setting set file");
        }
        final SettingSet settingSet = (SettingSet) read;
        for (final Section section : settingSet.getSections())
        {
            for (final Setting setting : section.getSettings())
            {
                if (setting.getName() == null || setting.getName().isBlank())
                {
                    throw new ValidationException("A setting of section " + section.getName() + " has no name");
                }
            }
        }
        return settingSet;
    }
}

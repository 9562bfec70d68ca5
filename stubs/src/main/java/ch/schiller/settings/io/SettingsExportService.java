package ch.schiller.settings.io;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.model.ISettingKey;
import ch.schiller.settings.model.ISettingKeyProvider;
import ch.schiller.updater.model.settingset.Section;
import ch.schiller.updater.model.settingset.Setting;
import ch.schiller.updater.model.settingset.SettingSet;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.xml.bind.Marshaller;
import javax.xml.bind.JAXBContext;

// Replacement for the missing library type ch.schiller.settings.io.SettingsExportService, written from its callers:
// writes the current values of the settings of all registered providers as a setting set file (XML) into the location
// folder. With "only globals" the settings kept per station (device and bootstrap level) are left out. The value is the
// file written.
public class SettingsExportService extends Service<Path>
{
    private final StringProperty settingsSetName = new SimpleStringProperty(this, "settingsSetName");
    private final BooleanProperty exportOnlyGlobals = new SimpleBooleanProperty(this, "exportOnlyGlobals");
    private final ObjectProperty<SettingsSetLocation> location = new SimpleObjectProperty<>(this, "location");

    public StringProperty settingsSetNameProperty()
    {
        return settingsSetName;
    }

    public BooleanProperty exportOnlyGlobalsProperty()
    {
        return exportOnlyGlobals;
    }

    public ObjectProperty<SettingsSetLocation> locationProperty()
    {
        return location;
    }

    /** The current settings as a setting set. */
    public static SettingSet createSettingSet(final String name, final boolean onlyGlobals)
    {
        final SettingSet settingSet = new SettingSet(name);
        for (final ISettingKeyProvider provider : ServiceLookup.lookupAll(ISettingKeyProvider.class))
        {
            final Section section = new Section(provider.getSectionName());
            for (final ISettingKey<?> key : provider.getSettingKeys())
            {
                if (onlyGlobals && (key.getLevel() == ESettingLevel.DEVICE || key.getLevel() == ESettingLevel.BOOTSTRAP))
                {
                    continue;
                }
                final String value = text(key);
                if (value != null)
                {
                    section.getSettings().add(new Setting(key.getKeyName(), value));
                }
            }
            if (!section.getSettings().isEmpty())
            {
                settingSet.getSections().add(section);
            }
        }
        return settingSet;
    }

    private static <T> String text(final ISettingKey<T> key)
    {
        final T value = key.get();
        return value == null ? null : key.convertToString(value);
    }

    @Override
    protected Task<Path> createTask()
    {
        final String name = settingsSetName.get();
        final boolean onlyGlobals = exportOnlyGlobals.get();
        final SettingsSetLocation target = location.get();
        return new Task<Path>()
        {
            @Override
            protected Path call() throws Exception
            {
                final SettingSet settingSet = createSettingSet(name, onlyGlobals);
                final Path folder = Path.of(target.getURI());
                Files.createDirectories(folder);
                final Path file = folder.resolve(name);
                final Marshaller marshaller = JAXBContext.newInstance(SettingSet.class).createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                try (OutputStream out = Files.newOutputStream(file))
                {
                    marshaller.marshal(settingSet, out);
                }
                return file;
            }
        };
    }
}

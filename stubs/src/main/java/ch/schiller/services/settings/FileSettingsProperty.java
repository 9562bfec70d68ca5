package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.stage.FileChooser;

// Replacement for the missing library type ch.schiller.services.settings.FileSettingsProperty, written from its callers:
// a file or directory path setting.
public class FileSettingsProperty extends SettingsPropertyBase<String>
{
    private final boolean directory;
    private final List<FileChooser.ExtensionFilter> extensionFilters;

    public FileSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final String defaultValue, final boolean directory,
            final FileChooser.ExtensionFilter... extensionFilters)
    {
        // without a default an unset path is empty, as the callers take it
        super(level, provider, keyName, restart, defaultValue == null ? "" : defaultValue);
        this.directory = directory;
        this.extensionFilters = Collections.unmodifiableList(Arrays.asList(extensionFilters));
        init();
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public List<FileChooser.ExtensionFilter> getExtensionFilters()
    {
        return extensionFilters;
    }

    /** The path as a file, or null if none is set. */
    public File getAsFile()
    {
        final String path = get();
        return path == null || path.isBlank() ? null : new File(path);
    }

    public void setFile(final File file)
    {
        set(file == null ? null : file.getAbsolutePath());
    }

    /** True if the path names an existing directory (directory setting) or an existing file. */
    public boolean isValid()
    {
        final File file = getAsFile();
        return file != null && (directory ? file.isDirectory() : file.isFile());
    }

    @Override
    public String convertToObject(final String value)
    {
        return value;
    }
}

package ch.schiller.settings.io;

import java.net.URI;

// Replacement for the missing library type ch.schiller.settings.io.SettingsSetLocation, written from its callers: the
// folder a setting set file is written to.
public class SettingsSetLocation
{
    private final EImportExportMode mode;
    private final URI uri;

    public SettingsSetLocation(final EImportExportMode mode, final URI uri)
    {
        this.mode = mode;
        this.uri = uri;
    }

    public EImportExportMode getMode()
    {
        return mode;
    }

    public URI getURI()
    {
        return uri;
    }
}

package ch.schiller.services.settings;

import ch.schiller.persistence.spi.ISettingsService;
import ch.schiller.semaserver.util.ServerConnectionUtil;

import java.util.Map;

// Replacement for the missing library type ch.schiller.services.settings.DiagnosticSettingsService, written from its
// callers: a settings service that uses the server's store while the server is reachable and the local one otherwise.
public class DiagnosticSettingsService implements ISettingsService, CachedSettings.ISettingStore
{
    private final ISettingsService local;
    private final ISettingsService remote;

    public DiagnosticSettingsService(final ISettingsService local, final ISettingsService remote)
    {
        this.local = local;
        this.remote = remote;
    }

    private ISettingsService current()
    {
        return ServerConnectionUtil.isServerReachableAndVersionValid() ? remote : local;
    }

    @Override
    public Map<String, String> loadSettings(final String scope)
    {
        return current().loadSettings(scope);
    }

    @Override
    public void storeSettings(final String scope, final Map<String, String> values)
    {
        current().storeSettings(scope, values);
    }
}

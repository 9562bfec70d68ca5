package ch.schiller.services.settings;

import ch.schiller.persistence.spi.ISettingsService;
import ch.schiller.semaserver.util.ServerConnectionUtil;

import java.util.Collections;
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

    private CachedSettings.ISettingStore current()
    {
        final ISettingsService service = ServerConnectionUtil.isServerReachableAndVersionValid() ? remote : local;
        return service instanceof CachedSettings.ISettingStore ? (CachedSettings.ISettingStore) service : null;
    }

    @Override
    public Map<String, String> loadSettings(final String scope)
    {
        final CachedSettings.ISettingStore store = current();
        return store == null ? Collections.emptyMap() : store.loadSettings(scope);
    }

    @Override
    public void storeSettings(final String scope, final Map<String, String> values)
    {
        final CachedSettings.ISettingStore store = current();
        if (store != null)
        {
            store.storeSettings(scope, values);
        }
    }
}

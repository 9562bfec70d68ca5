package ch.schiller.services.update;

import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.update.ManifestService;
import ch.schiller.updater.model.manifest.Manifest;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.services.update.CheckSchillerUpdateServerService, written from its
// callers: asks the update server for this application's manifest; the value is the update if it is newer than the
// running version, else null (also when the server is unreachable).
public class CheckSchillerUpdateServerService extends Service<UpdateInfo>
{
    private final IDeviceInfo deviceInfo;
    private ServerConnectionConfig serverConnectionConfig;

    public CheckSchillerUpdateServerService(final IDeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    public void setServerConnectionConfig(final ServerConnectionConfig serverConnectionConfig)
    {
        this.serverConnectionConfig = serverConnectionConfig;
    }

    @Override
    protected Task<UpdateInfo> createTask()
    {
        final ServerConnectionConfig config = serverConnectionConfig;
        return new Task<UpdateInfo>()
        {
            @Override
            protected UpdateInfo call() throws Exception
            {
                final ManifestService manifestService = new ManifestService();
                manifestService.setServerConfig(config);
                if (!manifestService.isServerReachable())
                {
                    return null;
                }
                final Manifest manifest = manifestService.getManifest(deviceInfo.getApplicationId());
                final long running = deviceInfo.getVersion() == null ? 0 : deviceInfo.getVersion().getVersionId();
                return manifest != null && manifest.getVersionId() > running ? new UpdateInfo(manifest) : null;
            }
        };
    }
}

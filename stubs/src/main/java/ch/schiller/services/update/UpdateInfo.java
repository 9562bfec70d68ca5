package ch.schiller.services.update;

import ch.schiller.updater.model.manifest.Manifest;

// Replacement for the missing library type ch.schiller.services.update.UpdateInfo, written from its callers: an update
// the update server offers.
public class UpdateInfo
{
    private final Manifest manifest;

    public UpdateInfo(final Manifest manifest)
    {
        this.manifest = manifest;
    }

    public Manifest getManifest()
    {
        return manifest;
    }
}

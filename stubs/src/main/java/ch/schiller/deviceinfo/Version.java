package ch.schiller.deviceinfo;

import java.util.Locale;

// Replacement for the missing library type ch.schiller.deviceinfo.Version, written from its callers: a version name (e.g.
// "2.3.0", "2.3.0-beta1", "2.3.0-rc2") and its numeric id.
public class Version
{
    private final String versionName;
    private final long versionId;

    public Version(final String versionName, final long versionId)
    {
        this.versionName = versionName;
        this.versionId = versionId;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public long getVersionId()
    {
        return versionId;
    }

    private String lowerName()
    {
        return versionName == null ? "" : versionName.toLowerCase(Locale.ROOT);
    }

    public boolean isBeta()
    {
        return lowerName().contains("beta") || lowerName().contains("snapshot");
    }

    public boolean isReleaseCandidate()
    {
        return lowerName().matches(".*[-._ ]rc\\d*$") || lowerName().contains("-rc");
    }

    /** A released version: neither beta nor release candidate. */
    public boolean isFinal()
    {
        return !isBeta() && !isReleaseCandidate();
    }

    @Override
    public String toString()
    {
        return versionName + " (" + versionId + ")";
    }
}

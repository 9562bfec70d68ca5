package ch.schiller.licensing.simple.entity;

// Replacement for the missing library type ch.schiller.licensing.simple.entity.LicenseKey, written from its callers: a
// licence key as text.
public class LicenseKey
{
    private final String key;

    public LicenseKey(final String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}

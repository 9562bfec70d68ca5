package ch.schiller.semaserver.util;

// Replacement for the missing library type ch.schiller.semaserver.util.EDataMediaType, written from its callers.
public enum EDataMediaType
{
    XML("application/xml"),
    JSON("application/json");

    private final String mimeType;

    EDataMediaType(final String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getMimeType()
    {
        return mimeType;
    }
}

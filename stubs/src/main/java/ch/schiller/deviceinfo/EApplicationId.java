package ch.schiller.deviceinfo;

// Replacement for the missing library type ch.schiller.deviceinfo.EApplicationId, written from its callers: the
// application identifiers of the stand-alone (SDS) and server-connected (SEMA) program, for released and beta versions.
public enum EApplicationId
{
    SDS_FT("SDS_FT"),
    SEMA_FT("SEMA_FT");

    private final String id;

    EApplicationId(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public String getBetaId()
    {
        return id + "_BETA";
    }
}

package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EDataSourceFlag, written from its callers:
// where patient and visit data came from, stored as number; a higher source protects the data from edits at a lower one.
public enum EDataSourceFlag
{
    SemaClient(0), SemaServer(1);

    private final int value;

    EDataSourceFlag(final int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return value;
    }
}

package ch.schiller.ecg.dataprocessor.spi.device;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.ELoadUnit, written
// from its callers: units of an exercise load.
public enum ELoadUnit
{
    WATT("W"),
    WATT_PER_KILOGRAMM("W/kg"),
    KMH("km/h"),
    MPH("mph"),
    PERCENT("%");

    private final String acronym;

    ELoadUnit(final String acronym)
    {
        this.acronym = acronym;
    }

    public String getAcronym()
    {
        return acronym;
    }
}

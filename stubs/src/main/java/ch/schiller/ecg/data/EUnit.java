package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.EUnit, written from its callers.
public enum EUnit
{
    None(""),
    Volt("V"),
    Ohm("Ohm"),
    Millisecond("ms"),
    Second("s"),
    BeatsPerMinute("bpm"),
    BreathsPerMinute("br/min"),
    Celcius("\u00b0C"),
    Degree("\u00b0"),
    Liter("l"),
    LiterPerSecond("l/s"),
    LiterPerMinute("l/min"),
    MmOfMercury("mmHg"),
    Percent("%"),
    GramPerDeciliter("g/dl"),
    Year("y"),
    Watt("W"),
    Metabolic("METs");

    private final String acronym;

    EUnit(final String acronym)
    {
        this.acronym = acronym;
    }

    public String getAcronym()
    {
        return acronym;
    }
}

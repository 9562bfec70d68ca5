package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.EScaleUnit, written from its callers:
// the unit of a curve's y scale (paper millimetres per signal unit).
public enum EScaleUnit
{
    Mm_Per_Millivolt(EUnit.Volt, EResolution.MILLI),
    Mm_Per_Ohm(EUnit.Ohm, EResolution.NONE),
    Mm_Per_LiterPerSecond(EUnit.LiterPerSecond, EResolution.NONE),
    Mm_Per_Liter(EUnit.Liter, EResolution.NONE);

    private final EUnit unit;
    private final EResolution resolution;

    EScaleUnit(final EUnit unit, final EResolution resolution)
    {
        this.unit = unit;
        this.resolution = resolution;
    }

    public EUnit getUnit()
    {
        return unit;
    }

    /** The resolution of one scale unit, e.g. MILLI for one millivolt. */
    public EResolution getResolution()
    {
        return resolution;
    }
}

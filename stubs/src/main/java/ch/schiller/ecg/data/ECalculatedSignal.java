package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.ECalculatedSignal, written from its
// callers: values measured on the average beats (intervals, axes, LVH indices).
public enum ECalculatedSignal implements ISignal
{
    ETM_HR("HR", EUnit.BeatsPerMinute),
    ETM_RR("RR", EUnit.Second),
    P_DUR("P", EUnit.Second),
    PQ("PQ", EUnit.Second),
    QRS("QRS", EUnit.Second),
    QT("QT", EUnit.Second),
    QTC("QTcB", EUnit.Second),
    QTC_FRIDERICIA("QTcF", EUnit.Second),
    QTC_HODGES("QTcH", EUnit.Second),
    QTC_FRAMINGHAM("QTcFr", EUnit.Second),
    AXIS_P("P", EUnit.Degree),
    AXIS_QRS("QRS", EUnit.Degree),
    AXIS_T("T", EUnit.Degree),
    SOKOLOW_LYON_IDX("Sokolow-Lyon", EUnit.Volt),
    CORNELL_VOLTAGE("Cornell", EUnit.Volt),
    LEWIS_IDX("Lewis", EUnit.Volt),
    ROMHILT_SCORE("Romhilt-Estes", EUnit.None);

    private final String displayName;
    private final EUnit baseUnit;

    ECalculatedSignal(final String displayName, final EUnit baseUnit)
    {
        this.displayName = displayName;
        this.baseUnit = baseUnit;
    }

    @Override
    public EUnit getBaseUnit()
    {
        return baseUnit;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }
}

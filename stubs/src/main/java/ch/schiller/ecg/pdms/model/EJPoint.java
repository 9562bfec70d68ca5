package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EJPoint, written from its callers:
// the J-point offset in milliseconds after the end of the QRS complex.
public enum EJPoint
{
    J10(10), J20(20), J30(30), J40(40), J50(50), J60(60), J70(70), J80(80), J90(90), J100(100);

    private final int value;

    EJPoint(final int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}

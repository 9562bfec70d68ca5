package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.ISignal, written from its callers:
// a named signal (ECG lead, numeric vital sign or calculated value) with its base unit.
public interface ISignal
{
    /** No signal selected. */
    ISignal UNDEFINED = EECGSignal.UNDEFINED;

    String name();

    EUnit getBaseUnit();

    /** The short name shown to the user, e.g. "II" or "HR". */
    String getDisplayName();
}

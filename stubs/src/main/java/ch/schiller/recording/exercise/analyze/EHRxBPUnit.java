package ch.schiller.recording.exercise.analyze;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.EHRxBPUnit, written from its callers:
// the unit of the heart rate x systolic pressure product (rate-pressure product).
public enum EHRxBPUnit
{
    None(1), DivideBy100(100), DivideBy1000(1000);

    private final int divisor;

    EHRxBPUnit(int divisor)
    {
        this.divisor = divisor;
    }

    /** The product of heart rate (1/min) and systolic pressure (mmHg) in this unit. */
    public double convert(int heartRate, int systolic)
    {
        return (double) heartRate * systolic / divisor;
    }
}

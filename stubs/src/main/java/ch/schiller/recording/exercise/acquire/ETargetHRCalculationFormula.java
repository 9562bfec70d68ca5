package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ETargetHRCalculationFormula, written
// from its callers: the formula of the maximal (target) heart rate from the age.
public enum ETargetHRCalculationFormula
{
    /** 220 - age. */
    WHO,
    /** 208 - 0.7 x age. */
    Tanaka;

    public int calculate(int ageYears)
    {
        return this == WHO ? 220 - ageYears : (int) Math.round(208 - 0.7 * ageYears);
    }
}

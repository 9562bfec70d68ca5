package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ETargetLoadCalculationFormula, written
// from its callers: the formula of the expected maximal load (W) from sex, age and weight.
public enum ETargetLoadCalculationFormula
{
    /** Men 3 W/kg, women 2.5 W/kg, less 1 % a year over 30. */
    SchillerType,
    /** Men 6.773 + 136.141 x BSA - 0.064 x age - 0.916 x BSA x age; women 3.933 + 86.641 x BSA - 0.015 x age - 0.346 x BSA x age. */
    Jones;

    public int calculate(boolean female, int ageYears, int weightKg, int heightCm)
    {
        if (this == SchillerType)
        {
            final double perKg = female ? 2.5 : 3.0;
            final double ageFactor = 1.0 - Math.max(0, ageYears - 30) * 0.01;
            return (int) Math.round(perKg * weightKg * ageFactor);
        }
        final double bsa = 0.007184 * Math.pow(weightKg, 0.425) * Math.pow(heightCm, 0.725);
        final double load = female ? 3.933 + 86.641 * bsa - 0.015 * ageYears - 0.346 * bsa * ageYears
            : 6.773 + 136.141 * bsa - 0.064 * ageYears - 0.916 * bsa * ageYears;
        return (int) Math.round(load);
    }
}

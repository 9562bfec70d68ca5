package ch.schiller.recording.model;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;

// Replacement for the missing library type ch.schiller.recording.model.AgeCalculator, written from its callers:
// the age of a patient at a point in time (now when none is given).
public final class AgeCalculator
{
    private AgeCalculator()
    {
    }

    public static Period calculateAge(LocalDate dateOfBirth, ZonedDateTime at)
    {
        if (dateOfBirth == null)
        {
            return null;
        }
        final LocalDate day = at == null ? LocalDate.now() : at.toLocalDate();
        if (day.isBefore(dateOfBirth))
        {
            return Period.ZERO;
        }
        return Period.between(dateOfBirth, day);
    }
}

package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.ecg.pdms.model.EGender;

import java.time.LocalDate;
import java.util.Optional;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.idsystem.PatientIdParseResult, written from its
// callers: whether a patient id is valid in its id system, and the birth date and gender it holds, if any.
public class PatientIdParseResult
{
    public enum EState
    {
        VALID, INVALID
    }

    private final EState state;
    private final LocalDate dateOfBirth;
    private final EGender gender;

    public PatientIdParseResult(final EState state, final LocalDate dateOfBirth, final EGender gender)
    {
        this.state = state;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
    }

    public EState getState()
    {
        return state;
    }

    public Optional<LocalDate> getDateOfBirth()
    {
        return Optional.ofNullable(dateOfBirth);
    }

    public Optional<EGender> getGender()
    {
        return Optional.ofNullable(gender);
    }
}

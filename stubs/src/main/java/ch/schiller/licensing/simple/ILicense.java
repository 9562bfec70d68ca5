package ch.schiller.licensing.simple;

import java.time.LocalDate;

// Replacement for the missing library type ch.schiller.licensing.simple.ILicense, written from its callers.
public interface ILicense
{
    /** True if the option with the index is granted. */
    boolean getOption(int optionId);

    LocalDate getExpirationDate();

    boolean isTrial();
}

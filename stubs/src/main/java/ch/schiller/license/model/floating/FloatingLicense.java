package ch.schiller.license.model.floating;

import java.time.LocalDate;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

// Replacement for the missing library type ch.schiller.license.model.floating.FloatingLicense, written from its callers:
// a floating licence as the licence server would hand it out. Licence stand-in: the licence server here always
// refuses, so no instance is ever handed to the program.
public class FloatingLicense
{
    private final Set<EFloatingLicenseOption> options;
    private final LocalDate expirationDate;
    private final boolean trial;

    public FloatingLicense(final Set<EFloatingLicenseOption> options, final LocalDate expirationDate, final boolean trial)
    {
        this.options = options.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(options));
        this.expirationDate = expirationDate;
        this.trial = trial;
    }

    public boolean hasOption(final EFloatingLicenseOption option)
    {
        return options.contains(option);
    }

    public LocalDate getExpirationDate()
    {
        return expirationDate;
    }

    public boolean isTrial()
    {
        return trial;
    }
}

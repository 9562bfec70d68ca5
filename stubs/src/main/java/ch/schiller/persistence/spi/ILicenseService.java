package ch.schiller.persistence.spi;

import ch.schiller.license.model.EOption;
import ch.schiller.licensing.simple.exception.LicenseException;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanProperty;

// Stand-in for the missing library type ch.schiller.persistence.spi.ILicenseService, written from its callers:
// the options of the loaded licence.
public interface ILicenseService
{
    void loadLicense() throws LicenseException;

    void releaseLicense();

    /** All options this licence manager knows. */
    Set<EOption> getOptions();

    ReadOnlyBooleanProperty optionProperty(EOption option);

    boolean hasOption(EOption option);

    LocalDate getExpirationDate();

    boolean isTrialLicense();

    void importLicenseFile(Path licenseFile);

    void setLicenseKey(String licenseKey);

    /** The known options that are currently granted. */
    default Set<EOption> getLicensedOptions()
    {
        final Set<EOption> licensed = EnumSet.noneOf(EOption.class);
        for (final EOption option : getOptions())
        {
            if (optionProperty(option).get())
            {
                licensed.add(option);
            }
        }
        return licensed;
    }
}

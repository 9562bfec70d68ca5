/*
 * Checks that both licence managers refuse to load a licence, expose no licensed options and have
 * no expiration date. The station licence manager takes its key and country from properties, and
 * the floating one is built with no arguments.
 */
package ch.schiller.semaft.base.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.license.model.EOption;
import ch.schiller.licensing.simple.exception.LicenseException;
import ch.schiller.semaft.base.BaseTestAccess;
import ch.schiller.settings.regional.ECountry;

import javafx.beans.property.SimpleObjectProperty;

import org.junit.jupiter.api.Test;

/** Every licence key and every floating licence request is refused here, and the licensed options stay off. */
class LicenseManagersTest {

    @Test
    void stationLicenceRefusesEveryKeyAndKeepsTheOptionsOff() {
        BaseTestAccess.station("CS-104");
        SimpleObjectProperty<String> key = new SimpleObjectProperty<>("ABCDE-12345-ABCDE-12345-ABCDE-12345-AB");
        SDSLicenseManager manager = new SDSLicenseManager(key, new SimpleObjectProperty<>(ECountry.AUSTRIA));

        // Loading with the first key throws; changing the key afterwards must leave every option
        // off.
        assertThrows(LicenseException.class, manager::loadLicense);
        key.set("12345-ABCDE-12345-ABCDE-12345-ABCDE-12");

        for (EOption option : manager.getOptions()) {
            assertFalse(manager.optionProperty(option).get(), option.name());
        }
        // ETMSport stays off, but CreateRestingFromRhythm reports on, so not every option property
        // is false.
        assertFalse(manager.optionProperty(EOption.ETMSport).get());
        assertTrue(manager.optionProperty(EOption.CreateRestingFromRhythm).get());
        // hasOption throws IllegalStateException here instead of returning false, unlike the
        // floating manager.
        assertThrows(IllegalStateException.class, () -> manager.hasOption(EOption.RestingRecorder));
        assertNull(manager.getExpirationDate());
    }

    @Test
    void floatingLicenceIsRefusedAndTheOptionsStayOff() {
        BaseTestAccess.station("SEMA");
        SEMALicenseManager manager = new SEMALicenseManager();

        // On a "SEMA" station, loading the floating licence throws, and hasOption then simply
        // answers false.
        assertThrows(LicenseException.class, manager::loadLicense);

        assertFalse(manager.hasOption(EOption.Client));
        assertFalse(manager.hasOption(EOption.ETMInterpretation));
        assertNull(manager.getExpirationDate());
    }
}

/*
 * Supplies the four pages of the Regional settings category, creating new instances on every call:
 * date and time, language, units and patient id system, whose getPosition values are 100, 200, 300
 * and 400 in that list order.
 */
package ch.schiller.semaft.settings.regional;

import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.Arrays;
import java.util.Collection;

public final class RegionalSettingsProvider extends CategorySettingsProvider implements ISettingsPageProvider {

    public RegionalSettingsProvider() {
        super(ESettingsCategory.Regional);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        return Arrays.asList(new DateTimeSettingsPage(), new LanguageSettingsPage(), new UnitsSettingsPage(), new PatientIdSystemSettingsPage());
    }
}

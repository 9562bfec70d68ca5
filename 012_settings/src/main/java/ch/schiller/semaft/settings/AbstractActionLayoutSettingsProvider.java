/*
 * Base for settings providers whose keys must all be global: the constructor walks every key from
 * getSettingKeys and throws IllegalStateException on the first key whose level is not GLOBAL.
 */
package ch.schiller.semaft.settings;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.model.ISettingKey;

public abstract class AbstractActionLayoutSettingsProvider extends AbstractSettingsProvider {

    public AbstractActionLayoutSettingsProvider() {
        for (final ISettingKey<?> property : getSettingKeys()) {

            if (property.getLevel() != ESettingLevel.GLOBAL) {
                throw new IllegalStateException("All action layout settings must be global!");
            }
        }
    }

}

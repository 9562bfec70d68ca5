/*
 * Base settings page provider whose position and translated category name both come from the one
 * ESettingsCategory given at construction; the final getters keep subclasses from changing either.
 */
package ch.schiller.semaft.settings;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.settings.ISettingsPageProvider;

public abstract class CategorySettingsProvider implements ISettingsPageProvider {

    private final ESettingsCategory category;

    public CategorySettingsProvider(ESettingsCategory category) {
        this.category = category;
    }

    @Override
    public final int getPosition() {
        return category.getPosition();
    }

    @Override
    public final String getCategoryName() {
        return EnumTranslator.translate(category);
    }
}

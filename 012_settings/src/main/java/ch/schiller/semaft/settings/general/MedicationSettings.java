/*
 * Declares one global-level text-list setting of predefined medications, defaulting to the single
 * entry Digitalis, and names the section it is grouped under.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class MedicationSettings extends AbstractSettingsProvider {
	public static final StringListSettingsProperty PREDEFINED_MEDICATIONS = textSetting(ESettingLevel.GLOBAL, MedicationSettings.class,
		"generalsettings.medications.predefined", false, getDefaultValue(), 4096, 64);

	private static String getDefaultValue() {
		return "Digitalis";
	}

	@Override
	public String getSectionName() {
		return "generalsettings.medication";
	}
}

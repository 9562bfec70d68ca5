/*
 * Declares four global integer thresholds under the section "settings.rescue.general": a min and
 * max pair for rate and a min and max pair for depth. RescueGeneralSettingsPage puts each pair on
 * one row as min ≤ ok ≤ max.
 */
package ch.schiller.semaft.settings.rescue;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class RescueGeneralSettings extends AbstractSettingsProvider{

	/**
	 * All four calls end with the same arguments 0 and 300 and differ only in the number before
	 * them: 90 and 120 for the rate pair, 40 and 60 for the depth pair.
	 */
	public static final IntegerSettingsProperty MIN_COMP_RATE_THRESHOLD = intSetting(
			ESettingLevel.GLOBAL, RescueGeneralSettings.class, "settings.rescue.general.mincomprate.threshold", false, 90, 0, 300);

	public static final IntegerSettingsProperty MAX_COMP_RATE_THRESHOLD = intSetting(
			ESettingLevel.GLOBAL, RescueGeneralSettings.class, "settings.rescue.general.maxcomprate.threshold", false, 120, 0, 300);

	public static final IntegerSettingsProperty MIN_COMP_DEPTH_THRESHOLD = intSetting(
			ESettingLevel.GLOBAL, RescueGeneralSettings.class, "settings.rescue.general.mincompdepth.threshold", false, 40, 0, 300);

	public static final IntegerSettingsProperty MAX_COMP_DEPTH_THRESHOLD = intSetting(
			ESettingLevel.GLOBAL, RescueGeneralSettings.class, "settings.rescue.general.maxcompdepth.threshold", false, 60, 0, 300);

	@Override
	public String getSectionName() {
		return "settings.rescue.general";
	}

}

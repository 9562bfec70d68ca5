/*
 * Defines device-level department and institute string settings, each defaulting to an empty
 * string, under the station section. StationSettingsPage creates fields for them only in SDS mode.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class StationSettings extends AbstractSettingsProvider {

   public static final StringSettingsProperty DEVICE_DEPARTMENT = stringSetting(ESettingLevel.DEVICE,
         StationSettings.class, "station.client.department", false, "", 32);

   public static final StringSettingsProperty DEVICE_INSTITUTE = stringSetting(ESettingLevel.DEVICE,
         StationSettings.class, "station.client.institute", false, "", 32);

   @Override
   public String getSectionName() {
      return "station";
   }
}

/*
 * Declares one device-level boolean setting for the simulation device, with a default of false,
 * and the section name it is stored under.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public final class SimulationDeviceSettings extends AbstractSettingsProvider {

   public static final BooleanSettingsProperty SIMULATION_DEVICE = booleanSetting(ESettingLevel.DEVICE,
         SimulationDeviceSettings.class, "ecgsettings.simulationdevice.simulationdevice", false, Boolean.FALSE);

   @Override
   public String getSectionName() {
      return "ecgsettings.simulationdevice";
   }
}

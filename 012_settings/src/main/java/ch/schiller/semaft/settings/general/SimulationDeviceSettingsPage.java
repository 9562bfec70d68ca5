/*
 * Shows the simulation device setting as one builder-made row, with a translated info text below
 * it. The page has a fixed position value of 900, and its only search key is that setting's
 * display name.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;

public class SimulationDeviceSettingsPage extends AbstractSettingsPage {

   public SimulationDeviceSettingsPage() {
      super(I18N.translate(SimulationDeviceSettingsPage.class,
            "settings.generalsettings.simulationdevice.title"), null);
   }

   @Override
   public int getPosition() {
      return 900;
   }

   @Override
   public Collection<String> getSearchKeys() {
      return Collections.singleton(SimulationDeviceSettings.SIMULATION_DEVICE.getDisplayName());
   }

   @Override
   protected Node createSettingsPageNode() {
      // The info-text style is set before the info node, so it applies to that text and not to the
      // setting row added before it.
      return new SemaFTSettingPaneBuilder(lockedProperty()).addSetting(SimulationDeviceSettings.SIMULATION_DEVICE)
            .setCssStyleClassForComponents("info-text-label")
            .addInfoTextNode(I18N.translate(SimulationDeviceSettingsPage.class,
                  "settings.generalsettings.simulationdevice.info"))
            .build();
   }
}

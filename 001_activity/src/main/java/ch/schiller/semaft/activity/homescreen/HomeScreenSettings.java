/*
 * Provides the global XML setting that stores the home screen button layout, in the "layoutconfig"
 * section under the key "layoutconfig.homescreen". The default layout places actions by their
 * keys. The worklist action is included only when networking is on and the license lists the
 * worklist option.
 */
package ch.schiller.semaft.activity.homescreen;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the layout of the home screen buttons.
 */
public class HomeScreenSettings extends AbstractSettingsProvider {

  /**
   * The default is computed once, when the class initializes. So the network and license checks
   * run at that moment, and later changes to either do not alter the default.
   */
  public static final XMLSettingsProperty<ActivityConfig> HOMESCREEN_LAYOUT =
      xmlSetting(ESettingLevel.GLOBAL, HomeScreenSettings.class, "layoutconfig.homescreen", false,
          getDefaultConfig(), ActivityConfig.class);

  private static ActivityConfig getDefaultConfig() {
    List<ActivityConfigElement> elements = new ArrayList<>();
    elements.add(new ActivityConfigElement(0, 0, "PatientSearchWorkflowAction"));
    elements.add(new ActivityConfigElement(0, 1, "RecordingSearchWorkflowAction"));
    // Unboxing the value throws if NETWORK holds null.
    if (BootstrapSettingsProvider.NETWORK.get()
        && ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.Worklist)) {
      // When the worklist is left out, slot (0, 2) stays empty. The settings action keeps (0, 3)
      // rather than moving up.
      elements.add(new ActivityConfigElement(0, 2, "WorklistWorkflowAction"));
    }
    elements.add(new ActivityConfigElement(0, 3, "SettingsWorkflowAction"));
    elements.add(new ActivityConfigElement(1, 0, "RecordingImportWorkflowAction"));
    elements.add(new ActivityConfigElement(1, 1, "RecordingExportWorkflowAction"));

    return new ActivityConfig(elements);
  }

  @Override
  public String getSectionName() {
    return "layoutconfig";
  }
}

/*
 * Declares the two global XML layout settings for the external recorder activity: the activity bar
 * and navigation bar toolbar contents. Each has a default that is used when nothing is stored. The
 * activity bar defaults to the recorder view alone, and the navigation bar defaults to a back
 * action.
 */
package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public final class ExternalRecorderLayoutSettings extends AbstractActionLayoutSettingsProvider {

  // Activity bar Create ToolBar Items
  public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, ExternalRecorderLayoutSettings.class,
      "ui.layout.externalrecorderactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);
  // Navigation bar Create ToolBar Items
  public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, ExternalRecorderLayoutSettings.class,
      "ui.layout.externalrecorderactivity.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);

  public String getSectionName() {
    // Matches the prefix of both setting keys declared above.
    return "ui.layout.externalrecorderactivity";
  }

  private static ActivityConfig getActivityDefaultConfig() {
    // A single element at 0,0 that refers to the recorder view by its key.
    return new ActivityConfig(Arrays.asList(
        new ActivityConfigElement(0, 0, EExternalRecorderViews.RecorderView.getKey())
    ));
  }

  private static ActivityConfig getNavigationDefaultConfig() {
    // The action is named by the plain string BackAction, not by an enum key.
    return new ActivityConfig(Arrays.asList(
        new ActivityConfigElement(0, 0, "BackAction")
    ));
  }

}

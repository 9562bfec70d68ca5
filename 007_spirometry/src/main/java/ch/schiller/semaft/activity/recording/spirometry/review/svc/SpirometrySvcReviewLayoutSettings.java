/*
 * Defines the global, XML-stored layouts for the SVC review activity's activity bar and navigation
 * bar. Each setting is created during static initialization with a default ActivityConfig built by
 * one of the private factories below, which place views by their enum keys and actions by name.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.svc;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class SpirometrySvcReviewLayoutSettings extends AbstractActionLayoutSettingsProvider
{
  /**
   * The key shares the section prefix returned by getSectionName, and its default comes from
   * getActivityDefaultConfig.
   */
  public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
      SpirometrySvcReviewLayoutSettings.class, "ui.layout.spirometrysvcreviewactivity.activitybar", false, getActivityDefaultConfig(),
      ActivityConfig.class);
  public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
          SpirometrySvcReviewLayoutSettings.class, "ui.layout.spirometrysvcreviewactivity.navigationbar", false, getNavigationDefaultConfig(),
          ActivityConfig.class);

  @Override
  public String getSectionName()
  {
    // Common prefix of both layout setting keys declared above.
    return "ui.layout.spirometrysvcreviewactivity";
  }

  /**
   * Places the two views at positions (0,0) and (0,1) using their enum keys, e.g.
   * "ESpirometrySvcReviewViews.SvcView", and the select PDF and print actions at (0,12) and
   * (0,13).
   */
  private static ActivityConfig getActivityDefaultConfig()
  {
    return new ActivityConfig(Arrays.asList(
        new ActivityConfigElement(0,0, ESpirometrySvcReviewViews.SvcView.getKey()),
        new ActivityConfigElement(0,1,  ESpirometrySvcReviewViews.RecordingDetailView.getKey()),
        new ActivityConfigElement(0,12, "SelectPdfAction"),
        new ActivityConfigElement(0,13, "SelectPrintAction")
    ));
  }
  /**
   * Places the switch, add-trial and store actions at first positions 0, 1, 3 and 4, all with
   * second value 0.
   */
  private static ActivityConfig getNavigationDefaultConfig()
  {
    return new ActivityConfig(Arrays.asList(
        new ActivityConfigElement(0,0, "SwitchToFvcAction"),
        new ActivityConfigElement(1,0, "SwitchToMvvAction"),
        new ActivityConfigElement(3,0,  "AddTrialAction"),
        new ActivityConfigElement(4,0, "StoreSpirometryAction")
    ));
  }
}

/*
 * Supplies the global, XML-stored default layouts for the recording export activity. The activity
 * bar shows the Export view and the Log view, and the navigation bar holds the recording export
 * action. Both settings build their defaults through the static factory methods below when the
 * class is initialised.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

@SuppressWarnings("CheckStyle")
public class RecordingExportLayoutSettings extends AbstractActionLayoutSettingsProvider {

  @Override
  public String getSectionName() {
    // Matches the prefix of both setting keys below, so those keys belong to this section.
    return "ui.layout.recordingexportactivity";
  }

  public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT =
      xmlSetting(
          ESettingLevel.GLOBAL,
          RecordingExportLayoutSettings.class,
          "ui.layout.recordingexportactivity.activitybar",
          false,
          getActivityDefaultConfig(),
          ActivityConfig.class);

  public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT =
      xmlSetting(
          ESettingLevel.GLOBAL,
          RecordingExportLayoutSettings.class,
          "ui.layout.recordingexportactivity.navigationbar",
          false,
          getNavigationDefaultConfig(),
          ActivityConfig.class);

  /**
   * The Export view is placed at (0, 0) and the Log view at (0, 1), so both share the first
   * coordinate and differ only in the second.
   */
  private static ActivityConfig getActivityDefaultConfig() {
    return new ActivityConfig(
        Arrays.asList(
            new ActivityConfigElement(0, 0, ERecordingExportViews.Export.getKey()),
            new ActivityConfigElement(0, 1, ERecordingExportViews.Log.getKey())));
  }

  private static ActivityConfig getNavigationDefaultConfig() {
    return new ActivityConfig(
        Arrays.asList(new ActivityConfigElement(4, 0, "RecordingExportAction")));
  }
}

/*
 * Declares the default layouts of the resting recorder's activity bar and navigation bar as global
 * XML settings. Each default is built by a static helper when the class initialises, and these
 * defaults apply until a stored layout replaces them. The elements refer to views through
 * ERestingRecorderViews keys and to actions through plain names.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RestingRecorderLayoutSettings extends AbstractActionLayoutSettingsProvider {

  /**
   * Setting that describes the layout of the activity bar.
   */
  public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
      RestingRecorderLayoutSettings.class, "ui.layout.restingrecorderactivity.activitybar", false,
      getActivityDefaultConfig(), ActivityConfig.class);

  /**
   * Setting that describes the layout of the actions in the navigation bar.
   */
  public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
      RestingRecorderLayoutSettings.class, "ui.layout.restingrecorderactivity.navigationbar", false,
      getNavigationDefaultConfig(), ActivityConfig.class);

  @Override
  public String getSectionName() {
    // The section name is fixed text and is not derived from the setting keys above.
    return "ui.layout.recgrecordingactivity";
  }

  /**
   * The six view keys get first index 0 and second indices 0 to 5. The three actions get 11 to 13,
   * leaving 6 to 10 unused.
   */
  private static ActivityConfig getActivityDefaultConfig() {

    List<ActivityConfigElement> elements = new ArrayList<>();
    elements.add(new ActivityConfigElement(0, 0, ERestingRecorderViews.Recording1xView.getKey()));
    elements.add(new ActivityConfigElement(0, 1, ERestingRecorderViews.Recording2xView.getKey()));
    elements.add(new ActivityConfigElement(0, 2, ERestingRecorderViews.Recording4xView.getKey()));
    elements.add(new ActivityConfigElement(0, 3, ERestingRecorderViews.Recording1x3View.getKey()));
    elements.add(new ActivityConfigElement(0, 4, ERestingRecorderViews.HookupView.getKey()));
    elements.add(new ActivityConfigElement(0, 5, ERestingRecorderViews.RecordingDetail.getKey()));

    elements.add(new ActivityConfigElement(0, 11, "SelectEcgDeviceAction"));
    elements.add(new ActivityConfigElement(0, 12, "DetectPmAction"));
    elements.add(new ActivityConfigElement(0, 13, "DisplayFilterAction"));

    return new ActivityConfig(elements);
  }

  private static ActivityConfig getNavigationDefaultConfig() {
    // The navigation actions use first indices 0, 2, 3 and 4 with second index 0, so index 1 holds
    // no element.
    return new ActivityConfig(Arrays.asList(
        new ActivityConfigElement(0, 0, "BackAction"),
        new ActivityConfigElement(2, 0, "ManualEventAction"),
        new ActivityConfigElement(3, 0, "AcquireRhythmEcgAction"),
        new ActivityConfigElement(4, 0, "AcquireRecgAction")));
  }

}

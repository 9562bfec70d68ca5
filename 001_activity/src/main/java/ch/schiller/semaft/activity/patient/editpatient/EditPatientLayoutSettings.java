/*
 * Declares the two global XML settings that hold the default layouts of the edit-patient activity
 * bar and navigation bar, both under the section returned by getSectionName. The activity bar
 * default places the patient view at (0,0) and the visits view at (0,1). The navigation bar
 * default places BackAction at (0,0) and UpdatePatientAction at (4,0), naming the actions by
 * string key.
 */
package ch.schiller.semaft.activity.patient.editpatient;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.activity.patient.EPatientViews;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

/**
 * Defines layout settings for the edit patient activity.
 */
public class EditPatientLayoutSettings extends AbstractActionLayoutSettingsProvider {

  /**
   * Both setting keys begin with the section name returned by getSectionName; keep them in step if
   * the section changes.
   */
  public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(
    ESettingLevel.GLOBAL,
    EditPatientLayoutSettings.class,
    "ui.layout.editpatientactivity.activitybar",
    false,
    getActivityDefaultConfig(),
    ActivityConfig.class);

  public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(
    ESettingLevel.GLOBAL,
    EditPatientLayoutSettings.class,
    "ui.layout.editpatientactivity.navigationbar",
    false,
    getNavigationDefaultConfig(),
    ActivityConfig.class);

  @Override
  public String getSectionName() {
    return "ui.layout.editpatientactivity";
  }

  /**
   * This runs during static initialisation of ACTIVITYBAR_LAYOUT, so it must not depend on
   * anything initialised later in the class.
   */
  private static ActivityConfig getActivityDefaultConfig() {
    return new ActivityConfig(Arrays.asList(
      new ActivityConfigElement(0, 0, EPatientViews.EditPatient.getKey()),
      new ActivityConfigElement(0, 1, EPatientViews.EditVisits.getKey())));
  }

  private static ActivityConfig getNavigationDefaultConfig() {
    return new ActivityConfig(Arrays.asList(
      new ActivityConfigElement(0, 0, "BackAction"),
      new ActivityConfigElement(4, 0, "UpdatePatientAction")));
  }
}

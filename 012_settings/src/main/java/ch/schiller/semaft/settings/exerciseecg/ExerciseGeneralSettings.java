/*
 * Declares the per-user display options for exercise recordings: the ST trend, the HR x BP unit,
 * the isoelectric line, the reference curve and the summary view split factor.
 * ExerciseGeneralSettingsPage lays these out in two sections.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.recording.exercise.analyze.EHRxBPUnit;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

public class ExerciseGeneralSettings extends AbstractSettingsProvider {

  public static final BooleanSettingsProperty SHOW_ST_TREND = booleanSetting(ESettingLevel.USER, ExerciseGeneralSettings.class,
      "recording.exerciseecg.generalsettings.sttrend.active", false, Boolean.TRUE);

  /**
   * Every EHRxBPUnit value is allowed, and DivideBy100 is the default.
   */
  public static final EnumSettingsProperty<EHRxBPUnit> HR_X_BP_UNIT = enumSetting(ESettingLevel.USER, ExerciseGeneralSettings.class,
      "recording.exerciseecg.generalsettings.hrxbpunit", false, EHRxBPUnit.class, EHRxBPUnit.DivideBy100, EHRxBPUnit.values());

  public static final BooleanSettingsProperty SHOW_ISOELECTRIC_LINE = booleanSetting(ESettingLevel.USER, ExerciseGeneralSettings.class,
      "recording.exerciseecg.generalsettings.isoelectricline.active", false, Boolean.TRUE);

  public static final BooleanSettingsProperty SHOW_REFERENCE_CURVE = booleanSetting(ESettingLevel.USER, ExerciseGeneralSettings.class,
      "recording.exerciseecg.generalsettings.referencecurve.active", false, Boolean.TRUE);

  /**
   * The value 66 sits in the place where the other factory calls take their default, followed by 1
   * and 99.
   */
  public static final IntegerSettingsProperty SUMMARY_VIEW_SPLIT_FACTOR = intSetting(ESettingLevel.USER, ExerciseGeneralSettings.class,
      "recording.exerciseecg.generalsettings.summaryview.splitfactor", false, 66, 1, 99);

  @Override
  public String getSectionName() {
    return "recording.exerciseecg.generalsettings";
  }
}

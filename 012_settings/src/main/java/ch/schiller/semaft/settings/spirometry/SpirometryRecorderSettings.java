/*
 * Declares the settings of the spirometry recorder section and turns the stored ethnic corrections
 * into a percentage factor. Each public constant registers one property through the inherited
 * enumSetting, intSetting or stringSetting factories. SpirometryRecorderSettingsPage reads these
 * constants to build its controls and search keys. getEthnicCorrection reads one of the four
 * integer corrections each time it is called.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryMVVFormula;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import javax.annotation.Nonnull;

public final class SpirometryRecorderSettings extends AbstractSettingsProvider {

  /**
   * Every key declared below starts with this section name followed by a dot.
   */
  @Override
  public String getSectionName() {
    return "recording.spirometry.recorder";
  }

  public static final EnumSettingsProperty<ESpirometryGuideline> GUIDELINE =
      enumSetting(
          ESettingLevel.USER,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.guideline",
          false,
          ESpirometryGuideline.class,
          ESpirometryGuideline.ATS_ERS_2005,
          ESpirometryGuideline.ATS_ERS_2005,
          ESpirometryGuideline.GRS_2015);

  /**
   * The constants after International are not listed here but come from
   * SpirometryUtils.getStandards().
   */
  public static final EnumSettingsProperty<ESpirometryStandard> MEASUREMENT_STANDARD =
      enumSetting(
          ESettingLevel.USER,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.measurementstandard",
          false,
          ESpirometryStandard.class,
          ESpirometryStandard.International,
          SpirometryUtils.getStandards());

  /**
   * The adult and paediatric norms share the enum type and the GLI_2012 constant, but they take
   * their other constants from separate SpirometryUtils lists and are stored under separate keys.
   */
  public static final EnumSettingsProperty<ESpirometryNormals> ADULT_NORM =
      enumSetting(
          ESettingLevel.USER,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.adultnorm",
          false,
          ESpirometryNormals.class,
          ESpirometryNormals.GLI_2012,
          SpirometryUtils.getAdultNormals());

  public static final EnumSettingsProperty<ESpirometryNormals> PAEDIATRIC_NORM =
      enumSetting(
          ESettingLevel.USER,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.paediatricnorm",
          false,
          ESpirometryNormals.class,
          ESpirometryNormals.GLI_2012,
          SpirometryUtils.getPediatricNormals());

  /**
   * Unlike the other enum settings, only one constant follows the enum class here.
   */
  public static final EnumSettingsProperty<ESpirometryMVVFormula> MVV_FORMULA =
      enumSetting(
                  ESettingLevel.USER,
                  SpirometryRecorderSettings.class,
                  "recording.spirometry.recorder.mvvformula",
                  false, ESpirometryMVVFormula.class,
                  ESpirometryMVVFormula._35_TIMES_FEV1);

  /**
   * The four ethnic corrections pass the same integer arguments, except that this one has 88 where
   * the others have 100. getEthnicCorrection reads them as percentages.
   */
  public static final IntegerSettingsProperty AFRICAN_CORRECTION =
      intSetting(
          ESettingLevel.USER,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.africancorrection",
          false,
          88,
          75,
          110);

  public static final IntegerSettingsProperty ASIAN_CORRECTION =
      intSetting(
          ESettingLevel.USER,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.asiancorrection",
          false,
          100,
          75,
          110);

  public static final IntegerSettingsProperty HISPANIC_CORRECTION =
      intSetting(
          ESettingLevel.USER,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.hispaniccorrection",
          false,
          100,
          75,
          110);

  public static final IntegerSettingsProperty OTHER_CORRECTION =
      intSetting(
          ESettingLevel.USER,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.othercorrection",
          false,
          100,
          75,
          110);

  /**
   * This setting is stored at DEVICE level, while every other setting here is USER level. It is
   * the only string setting, and the settings page edits it through a dedicated COM port box.
   */
  public static final StringSettingsProperty SPIROSCOUT_COM_PORT =
      stringSetting(
          ESettingLevel.DEVICE,
          SpirometryRecorderSettings.class,
          "recording.spirometry.recorder.spiroscoutcomport",
          false,
          null,
          32);

  /** Provides the ethnical correction factor for the given ethnicity in percent */
  public static int getEthnicCorrection(@Nonnull final EEthnicity ethnicity) {
    // Switching on a null ethnicity throws NullPointerException. Caucasian is fixed at 100 and has
    // no setting. The default branch sends any other constant, including ones not named here, to
    // OTHER_CORRECTION. Example: Asian with a stored value of 95 returns 95, while Caucasian
    // returns 100 whatever is stored.
    switch (ethnicity) {
      case Caucasian:
        return 100;
      case Black_African_American:
        return AFRICAN_CORRECTION.get();
      case Asian:
        return ASIAN_CORRECTION.get();
      case Hispanic:
        return HISPANIC_CORRECTION.get();
      default:
        return OTHER_CORRECTION.get();
    }
  }
}

/*
 * Declares the search-related settings. These cover the default search entry for recordings,
 * worklist and rescues, the custom search keys, an inbox refresh interval and an inbox
 * notification sound file. The two string settings feed CustomSearch in ERecordingActivitySearchs
 * and ERescueActivitySearchs, whose getKey returns their current value. All keys share the
 * "search" prefix returned by getSectionName.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.commons.I18N;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import javafx.stage.FileChooser;

/**
 * Settings for the search components.
 */
public class GeneralSearchSettings extends AbstractSettingsProvider {

  /**
   * QuickSearch is the only enum value passed here, unlike the SAECG settings, which list several
   * values after the class.
   */
  public static final EnumSettingsProperty<ERecordingActivitySearchs> DEFAULT_RECORDING_SEARCH =
      enumSetting(ESettingLevel.USER, GeneralSearchSettings.class,
          "search.recordingsearch.defaultsearch",
          false, ERecordingActivitySearchs.class, ERecordingActivitySearchs.QuickSearch);

  /**
   * ERecordingActivitySearchs.getKey reads this setting whenever CustomSearch is the entry in use.
   */
  public static final StringSettingsProperty DEFAULT_RECORDING_CUSTOM_SEARCH = stringSetting(
      ESettingLevel.USER, GeneralSearchSettings.class, "search.recordingsearch.defaultcustomsearch",
      false, 36);

  public static final EnumSettingsProperty<EWorklistActivitySearchs> DEFAULT_WORKLIST_SEARCH =
      enumSetting(ESettingLevel.USER, GeneralSearchSettings.class,
          "search.worklistsearch.defaultsearch",
          false, EWorklistActivitySearchs.class, EWorklistActivitySearchs.QuickSearch);


  /**
   * The three numbers passed are 300, 10 and 3600, and 300 lies within 10 to 3600.
   */
  public static final IntegerSettingsProperty INBOX_REFRESH_INTERVAL = intSetting(
      ESettingLevel.USER, GeneralSearchSettings.class, "search.inboxsearch.refreshinterval", false,
      300, 10, 3600);


  /**
   * This is the only setting in the file stored at DEVICE level rather than USER level. It passes
   * null, and its file chooser filter offers only files matching *.mp3 under a translated
   * description.
   */
  public static final FileSettingsProperty INBOX_NOTIFICATION = fileSetting(ESettingLevel.DEVICE,
      GeneralSearchSettings.class, "search.inboxsearch.notification", false, null,
      new FileChooser.ExtensionFilter(I18N.translate(GeneralSearchSettings.class,
          "GeneralSearchSettings.AudioFiles.Text"), "*.mp3"));

  /**
   * The rescue default starts at AdvancedSearch because ERescueActivitySearchs has no QuickSearch
   * entry.
   */
  public static final EnumSettingsProperty<ERescueActivitySearchs> DEFAULT_RESCUE_SEARCH =
      enumSetting(ESettingLevel.USER, GeneralSearchSettings.class,
          "search.rescuesearch.defaultsearch",
          false, ERescueActivitySearchs.class, ERescueActivitySearchs.AdvancedSearch);

  /**
   * ERescueActivitySearchs.getKey reads this value for CustomSearch.
   */
  public static final StringSettingsProperty DEFAULT_RESCUE_CUSTOM_SEARCH = stringSetting(
      ESettingLevel.USER, GeneralSearchSettings.class, "search.rescuesearch.defaultcustomsearch",
      false, 36);

  @Override
  public String getSectionName() {
    return "search";
  }


}

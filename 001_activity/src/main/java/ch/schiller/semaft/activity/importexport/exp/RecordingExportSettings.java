/*
 * Declares the user-level settings for recording export: the anonymizer switch, id replacement,
 * the three name masks, output format, target directory and sub-folder pattern, the file table
 * layout and a search limit. The export task reads the masks, REPLACE_IDS, PATH and
 * SUB_FOLDER_NAME per recording while it runs, so a change to them applies to files exported
 * afterwards.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;
import java.util.List;

import javafx.scene.control.TableColumn;

@SuppressWarnings("CheckStyle")
public class RecordingExportSettings extends AbstractSettingsProvider {

  public static final BooleanSettingsProperty ENABLE_ANONYMIZER =
      booleanSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.enable_anonymizer",
          false,
          Boolean.FALSE);

  /**
   * Defaults to true, so an anonymized export gets fresh random visit and patient ids unless this
   * is switched off.
   */
  public static final BooleanSettingsProperty REPLACE_IDS =
      booleanSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.replace_ids",
          false,
          Boolean.TRUE);

  /**
   * Shared default for all three name masks. In the export task, '?' keeps the name's character at
   * that index and any other character is copied, so "??XXXX" keeps the first two letters and
   * appends XXXX.
   */
  public static final String MASK_STRING = "??XXXX";

  public static final StringSettingsProperty LAST_NAME_MASK =
      stringSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.last_name_mask",
          false,
          MASK_STRING,
          50);

  public static final StringSettingsProperty FIRST_NAME_MASK =
      stringSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.first_name_mask",
          false,
          MASK_STRING,
          50);

  public static final StringSettingsProperty MIDDLE_NAME_MASK =
      stringSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.middle_name_mask",
          false,
          MASK_STRING,
          50);

  /**
   * Defaults to Sema3. The task takes its format from the service property; it uses this setting
   * only in the message for an unhandled format.
   */
  public static final EnumSettingsProperty<EExportFormat> EXPORT_FORMAT =
      enumSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.format",
          false,
          EExportFormat.class,
          EExportFormat.Sema3);

  /**
   * Has no default value; the export task passes its value to Paths.get for every recording.
   */
  public static final FileSettingsProperty PATH =
      directorySetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.path",
          false,
          null);

  /**
   * Blank means files go directly into PATH; otherwise the value is a pattern that
   * RecordingPatternReplacer fills in for each recording to name a sub-folder.
   */
  public static final StringSettingsProperty SUB_FOLDER_NAME =
      stringSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.sub_folder_name",
          false,
          1024);

  public static final XMLSettingsProperty<TableConfig> FILE_TABLE_LAYOUT =
      xmlSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.layout.filetable",
          false,
          getFileTableLayoutDefaultValue(),
          TableConfig.class);

  /**
   * Defines nine columns indexed 0 to 8. Their fractional values add up to 1.0 (0.025 + 0.025 +
   * 0.15 + 0.175 + 4 × 0.15 + 0.025). Start time is the first sort key, in descending order.
   */
  private static TableConfig getFileTableLayoutDefaultValue() {
    ColumnConfig startTimeColumn =
        new ColumnConfig(
            ExportFileTable.EExportFileTableColumns.startTime.name(),
            3,
            0.175);
    startTimeColumn.setSortOrder(0);
    startTimeColumn.setSortType(TableColumn.SortType.DESCENDING);

    return new TableConfig(
        Arrays.asList(
            new ColumnConfig(
                ExportFileTable.EExportFileTableColumns.importExport.name(), 0, 0.025),
            new ColumnConfig(ExportFileTable.EExportFileTableColumns.icon.name(), 1, 0.025),
            new ColumnConfig(ExportFileTable.EExportFileTableColumns.type.name(), 2, 0.15),
            startTimeColumn,
            new ColumnConfig(ExportFileTable.EExportFileTableColumns.patientId.name(), 4, 0.15),
            new ColumnConfig(ExportFileTable.EExportFileTableColumns.visitId.name(), 5, 0.15),
            new ColumnConfig(ExportFileTable.EExportFileTableColumns.lastName.name(), 6, 0.15),
            new ColumnConfig(ExportFileTable.EExportFileTableColumns.firstName.name(), 7, 0.15),
            new ColumnConfig(ExportFileTable.EExportFileTableColumns.state.name(), 8, 0.025)));
  }

  public static final IntegerSettingsProperty SEARCH_LIMIT =
      intSetting(
          ESettingLevel.USER,
          RecordingExportSettings.class,
          "export.searchlimit",
          false,
          1000,
          5,
          10000);

  /**
   * Each Field pairs a path from the Recording (null for the recording itself, "visit" or
   * "visit.patient") with a class and a property name. Together they cover the ids, recording
   * type, start time and patient names.
   */
  public static List<Field<?>> getResultFields() {
    return Arrays.asList(
        new Field<>(null, Recording.class, "id"),
        new Field<>(null, Recording.class, "recordingType"),
        new Field<>(null, Recording.class, "startTime"),
        new Field<>("visit", Visit.class, "id"),
        new Field<>("visit", Visit.class, "visitId"),
        new Field<>("visit.patient", Patient.class, "id"),
        new Field<>("visit.patient", Patient.class, "firstname"),
        new Field<>("visit.patient", Patient.class, "lastname"),
        new Field<>("visit.patient", Patient.class, "patientId"));
  }

  @Override
  public String getSectionName() {
    // Section name for these settings; every key above shares the "export." prefix.
    return "export";
  }
}

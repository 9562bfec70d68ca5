/*
 * Registers the recording search table layout as a user-level XML setting whose default
 * TableConfig is built here. The default lists 44 columns in display order with consecutive
 * positions from 0 to 43. Some columns get a relative width and the rest use the two-argument
 * ColumnConfig constructor. The table starts sorted by start time in descending order. Columns
 * such as consciousness, interventionId and the ten rescue measurement columns are not in this
 * default.
 */
package ch.schiller.semaft.activity.recording.table;

import static ch.schiller.semaft.activity.recording.table.ERecordingTableColumnDefinitions.*;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.control.TableColumn;

/**
 * Provider for {@link XMLSettingsProperty XML settings} related to the recording search table.
 */
public class RecordingSearchTableSettings extends AbstractSettingsProvider {

  /**
   * The static initializer builds the default once, when the class loads. The key extends the
   * section name returned by getSectionName.
   */
  public static final XMLSettingsProperty<TableConfig> RECORDING_TABLE_LAYOUT =
      xmlSetting(ESettingLevel.USER, RecordingSearchTableSettings.class, "ui.layout.recordingsearchactivity.recordingtable", false, getRecordingTableLayoutDefaultValue(), TableConfig.class);

  public String getSectionName() {
    return "ui.layout.recordingsearchactivity";
  }

  /*---------------- Helper -----------------*/

  /**
   * Creates the default {@link TableConfig} with all configured {@link ColumnConfig columns} for the {@link RecordingTable recording table}.
   *
   * @return The default {@link TableConfig}
   */
  private static TableConfig getRecordingTableLayoutDefaultValue() {
    Collection<ColumnConfig> configs = new ArrayList<>();

    // i holds the next position. icon takes 0, recordingType 1, startTime 3, patientId 5, and so
    // on down the list.
    int i = 0;
    // icon gets the smallest width value, 0.025, while the main text and date columns get 0.10833.
    configs.add(new ColumnConfig(icon.name(), i++, 0.025));
    configs.add(new ColumnConfig(recordingType.name(), i++, 0.10833));
    configs.add(new ColumnConfig(leadConfiguration.name(), i++));
    ColumnConfig startTimeColumn = new ColumnConfig(startTime.name(), i++, 0.10833);
    // Sort order 0 makes start time the first sort key, and descending order puts the latest start
    // times at the top.
    startTimeColumn.setSortOrder(0);
    startTimeColumn.setSortType(TableColumn.SortType.DESCENDING);
    configs.add(startTimeColumn);
    configs.add(new ColumnConfig(endTime.name(), i++));
    configs.add(new ColumnConfig(patientId.name(), i++, 0.10833));
    configs.add(new ColumnConfig(visitId.name(), i++, 0.10833));
    configs.add(new ColumnConfig(lastname.name(), i++, 0.10833));
    configs.add(new ColumnConfig(firstname.name(), i++, 0.10833));
    configs.add(new ColumnConfig(birthdate.name(), i++, 0.10833));
    configs.add(new ColumnConfig(deviceId.name(), i++));
    configs.add(new ColumnConfig(deviceModel.name(), i++));
    configs.add(new ColumnConfig(deviceVersion.name(), i++));
    configs.add(new ColumnConfig(deviceSerialNr.name(), i++));
    configs.add(new ColumnConfig(room.name(), i++));
    configs.add(new ColumnConfig(validated.name(), i++, 0.10833));
    configs.add(new ColumnConfig(validatedBy.name(), i++));
    configs.add(new ColumnConfig(lock.name(), i++, 0.10833));
    configs.add(new ColumnConfig(emergency.name(), i++));
    configs.add(new ColumnConfig(externalRecordingId.name(), i++));
    configs.add(new ColumnConfig(internalRecordingId.name(), i++));
    configs.add(new ColumnConfig(jobId.name(), i++));
    configs.add(new ColumnConfig(orderId.name(), i++));
    configs.add(new ColumnConfig(studyId.name(), i++));
    configs.add(new ColumnConfig(studyDescription.name(), i++));
    // The three generic data columns have no enum constant. RecordingTable reads them by property
    // name and gives them the default cell factory, and any other non-enum id would fail there.
    configs.add(new ColumnConfig("genericData1", i++));
    configs.add(new ColumnConfig("genericData2", i++));
    configs.add(new ColumnConfig("genericData3", i++));
    configs.add(new ColumnConfig(recordingState.name(), i++));
    configs.add(new ColumnConfig(location.name(), i++));
    configs.add(new ColumnConfig(category.name(), i++));
    configs.add(new ColumnConfig(height.name(), i++));
    configs.add(new ColumnConfig(weight.name(), i++));
    configs.add(new ColumnConfig(age.name(), i++));
    configs.add(new ColumnConfig(orderingProvider.name(), i++));
    configs.add(new ColumnConfig(attendingPhysician.name(), i++));
    configs.add(new ColumnConfig(referringPhysician.name(), i++));
    configs.add(new ColumnConfig(consultingPhysician.name(), i++));
    configs.add(new ColumnConfig(acquiringTechnician.name(), i++));
    configs.add(new ColumnConfig(acquiringDepartment.name(), i++));
    configs.add(new ColumnConfig(acquiringInstitute.name(), i++));
    configs.add(new ColumnConfig(relatedDepartment.name(), i++));
    configs.add(new ColumnConfig(relatedInstitute.name(), i++));
    // orderProtocol is the last column, at position 43, so i is used without a further increment.
    configs.add(new ColumnConfig(orderProtocol.name(), i));

    return new TableConfig(configs);
  }

}

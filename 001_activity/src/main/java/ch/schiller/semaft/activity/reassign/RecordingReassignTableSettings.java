/*
 * Declares user-level XML settings that hold the default layouts of the patient and work-item
 * tables in the reassign activity. Each default is built from column configs keyed by the column
 * enum names, and both sort ascending by last name.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.activity.reassign.ReassignPatientTable.EPatientTableColumns;
import ch.schiller.semaft.activity.reassign.ReassignWorkitemTable.EWorkitemTableColumns;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

import javafx.scene.control.TableColumn.SortType;

public class RecordingReassignTableSettings extends AbstractSettingsProvider {

   /**
    * Stored per user under the "reassign" section; the default comes from the helper below.
    */
   public static final XMLSettingsProperty<TableConfig> PATIENT_TABLE_LAYOUT = xmlSetting(
         ESettingLevel.USER, RecordingReassignTableSettings.class,
         "reassign.layout.patienttable", false, getPatientTableLayoutDefaultValue(),
         TableConfig.class);

   public static final XMLSettingsProperty<TableConfig> WORKITEM_TABLE_LAYOUT = xmlSetting(
         ESettingLevel.USER, RecordingReassignTableSettings.class,
         "reassign.layout.workitemtable", false, getWorkitemTableLayoutDefaultValue(),
         TableConfig.class);

   public String getSectionName() {
      return "reassign";
   }

   /**
    * Five columns at positions 0 to 4 with third values of 0.2 each, summing to 1.0. The last name
    * column gets sort order 0 and sorts ascending.
    */
   private static TableConfig getPatientTableLayoutDefaultValue() {
      final ColumnConfig lastnameColumn = new ColumnConfig(
            EPatientTableColumns.lastname.name(), 1, 0.2);
      lastnameColumn.setSortOrder(0);
      lastnameColumn.setSortType(SortType.ASCENDING);
      return new TableConfig(Arrays.asList(new ColumnConfig(EPatientTableColumns.patientId.name(),
            0, 0.2), lastnameColumn, new ColumnConfig(EPatientTableColumns.firstname.name(), 2,
            0.2), new ColumnConfig(EPatientTableColumns.birthdate.name(), 3, 0.2),
            new ColumnConfig(EPatientTableColumns.gender.name(), 4, 0.2)));
   }

   /**
    * Seven columns, with recording type at 0.1 and six at 0.15, summing to 1.0. Last name sits at
    * position 4 and sorts first, in ascending order.
    */
   private static TableConfig getWorkitemTableLayoutDefaultValue() {
      final ColumnConfig lastnameColumn = new ColumnConfig(
            EWorkitemTableColumns.lastname.name(), 4, 0.15);
      lastnameColumn.setSortOrder(0);
      lastnameColumn.setSortType(SortType.ASCENDING);
      return new TableConfig(Arrays.asList(new ColumnConfig(EWorkitemTableColumns.recordingType
            .name(), 0, 0.1), new ColumnConfig(EWorkitemTableColumns.deviceId.name(), 1, 0.15),
            new ColumnConfig(EWorkitemTableColumns.orderId.name(), 2, 0.15), new ColumnConfig(
                  EWorkitemTableColumns.visitId.name(), 3, 0.15), lastnameColumn,
            new ColumnConfig(EWorkitemTableColumns.firstname.name(), 5, 0.15), new ColumnConfig(
                  EWorkitemTableColumns.state.name(), 6, 0.15)));
   }
}

/*
 * Declares the user-level XML setting for the worklist table layout, together with its default
 * column list. The default is built during static initialization and has 32 columns, at positions
 * 0 to 31 in the order they are added. Ten columns get a third numeric value. The startTime column
 * is the only one given a sort order and sort type.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.activity.worklist.table.EWorklistTableColumnDefinitions;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.control.TableColumn;

public class WorklistRecorderTableSettings extends AbstractSettingsProvider {

    /**
     * USER level, unlike the GLOBAL layout settings of the activity, so each user can keep a
     * different table layout.
     */
    public static final XMLSettingsProperty<TableConfig> WORKLIST_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER, WorklistRecorderTableSettings.class,
            "ui.layout.worklistsearchactivity.worklisttable", false,
            getWorklistTableLayoutDefaultValue(), TableConfig.class);

    private static TableConfig getWorklistTableLayoutDefaultValue() {
        Collection<ColumnConfig> configs = new ArrayList<>();
        // idx is used and then incremented, so positions follow the order of the add calls.
        // startTime gets 2, and inserting a column shifts every later position by one.
        int idx = 0;

        // The third values of the ten columns that have one add up to 0.025 + 9 × 0.10833 =
        // 0.99997.
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.icon.name(), idx++, 0.025));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.recordingType.name(), idx++, 0.10833));
        ColumnConfig startTimeColumn = new ColumnConfig(EWorklistTableColumnDefinitions.startTime.name(), idx++, 0.10833);
        // Sort order 0 with ascending type makes startTime the first sort key of the default
        // layout.
        startTimeColumn.setSortOrder(0);
        startTimeColumn.setSortType(TableColumn.SortType.ASCENDING);
        configs.add(startTimeColumn);
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.priority.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.orderId.name(), idx++, 0.10833));
        // Columns built with the two-argument constructor have no third value in the default.
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.orderProtocol.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.patientId.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.lastname.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.firstname.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.birthdate.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.location.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.visitId.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.deviceId.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.studyId.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.studyDescription.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.orderingProvider.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.state.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.accountNumber.name(), idx++));

        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.alternatePatientId.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.ethnicity.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.gender.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.height.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.weight.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.middlename.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.socialSecurityNumber.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.pacemaker.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.medicine.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.diagnosis.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.indication.name(), idx++));
        // These three columns use literal names because no EWorklistTableColumnDefinitions
        // constants are used for them.
        configs.add(new ColumnConfig("genericData1", idx++));
        configs.add(new ColumnConfig("genericData2", idx++));
        configs.add(new ColumnConfig("genericData3", idx++));

        return new TableConfig(configs);
    }

    /**
     * Returns the same section name as WorklistRecorderLayoutSettings, so both settings groups
     * share one section.
     */
    public String getSectionName() {
        return "ui.layout.worklistsearchactivity";
    }
}

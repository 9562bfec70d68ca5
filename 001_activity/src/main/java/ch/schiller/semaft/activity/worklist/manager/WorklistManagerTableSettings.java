/*
 * Declares the per-user XML setting for the worklist table layout, whose default is built during
 * class initialisation by getWorklistTableLayoutDefaultValue. The default lists 32 columns by
 * name, with indices from a running counter, and only the start time column carries sort settings.
 * It shares the section name ui.layout.worklistmanageractivity with the activity's layout
 * settings.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.activity.worklist.table.EWorklistTableColumnDefinitions;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.control.TableColumn;

/**
 * Table configuration for the Worklist 
 */
public class WorklistManagerTableSettings extends AbstractSettingsProvider
{
	/**
	 * Stored at USER level, unlike the GLOBAL bar layouts in WorklistManagerLayoutSettings.
	 */
	public static final XMLSettingsProperty<TableConfig> WORKLIST_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER,
            WorklistManagerTableSettings.class, "ui.layout.worklistmanageractivity.worklisttable", false, getWorklistTableLayoutDefaultValue(),
            TableConfig.class);

	public String getSectionName()
	{
		return "ui.layout.worklistmanageractivity";
	}
	
	private static TableConfig getWorklistTableLayoutDefaultValue()
    {
        Collection<ColumnConfig> configs = new ArrayList<>();
        // idx++ yields the current value before incrementing, so icon gets 0, recordingType 1,
        // startTime 2 and genericData3, the last, 31; inserting an add shifts every later index.
        int idx = 0;
        // Only ten columns pass a third argument: icon with 0.025 and nine with 0.10833, summing
        // to 0.025 + 9 × 0.10833 = 0.99997.
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.icon.name(), idx++, 0.025));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.recordingType.name(), idx++, 0.10833));
        // Built separately because it alone gets a sort: order 0, ascending.
        ColumnConfig startTimeColumn = new ColumnConfig(EWorklistTableColumnDefinitions.startTime.name(), idx++, 0.10833);
        startTimeColumn.setSortOrder(0);
        startTimeColumn.setSortType(TableColumn.SortType.ASCENDING);
        configs.add(startTimeColumn);
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.priority.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.orderId.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.orderProtocol.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.deviceId.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.patientId.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.lastname.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.firstname.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.birthdate.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.location.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.visitId.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.studyId.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.studyDescription.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.orderingProvider.name(), idx++));
        configs.add(new ColumnConfig(EWorklistTableColumnDefinitions.state.name(), idx++, 0.10833));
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
        // The three generic data columns use literal names instead of
        // EWorklistTableColumnDefinitions constants.
        configs.add(new ColumnConfig("genericData1", idx++));
        configs.add(new ColumnConfig("genericData2", idx++));
        configs.add(new ColumnConfig("genericData3", idx++));
        // The ArrayList keeps insertion order, so the configs reach TableConfig in the order
        // added.
        return new TableConfig(configs);
    }
}

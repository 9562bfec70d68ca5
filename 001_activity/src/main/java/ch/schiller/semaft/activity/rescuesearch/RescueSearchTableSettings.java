/*
 * Declares one user-level XML setting holding the recording table layout of the rescue search
 * activity, with a default built once in the static initializer. The default lists 27 columns in
 * order, and only startTime is given a sort order. The section name matches the one in
 * RescueSearchLayoutSettings.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.activity.recording.table.ERecordingTableColumnDefinitions;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.control.TableColumn;

public class RescueSearchTableSettings extends AbstractSettingsProvider { // NOSONAR

	public static final XMLSettingsProperty<TableConfig> RECORDING_TABLE_LAYOUT;

	static {
		// Stored at USER level, whereas the two bar layouts in RescueSearchLayoutSettings use
		// GLOBAL.
		RECORDING_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER,
											RescueSearchTableSettings.class,
											"ui.layout.rescuesearchactivity.recordingtable",
											false,
											getRecordingTableLayoutDefaultValue(),
											TableConfig.class);
	}

	private static TableConfig getRecordingTableLayoutDefaultValue() {
		final Collection<ColumnConfig> configs = new ArrayList<>();

		// idx++ hands out positions 0 to 26 in the order of the add calls, so moving or inserting
		// a line shifts every later column's position.
		int idx = 0;
		// Only the first nine columns get a third value, and these add up to exactly 1.0 (0.025 +
		// 8 × 0.121875 = 0.025 + 0.975).
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.icon.name(), idx++, 0.025));
		// Sort order 0 with DESCENDING makes startTime the primary sort key, with the latest start
		// first. No other column sets a sort order.
		final ColumnConfig startTimeColumn = new ColumnConfig(ERecordingTableColumnDefinitions.startTime.name(), idx++, 0.121875);
		startTimeColumn.setSortOrder(0);
		startTimeColumn.setSortType(TableColumn.SortType.DESCENDING);
		configs.add(startTimeColumn);
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.durationIntervention.name(), idx++, 0.121875));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.interventionId.name(), idx++, 0.121875));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceId.name(), idx++, 0.121875));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.numberOfDeliveredShocks.name(), idx++, 0.121875));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.ratioChestCompressionTime.name(), idx++, 0.121875));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.ratioHandsOffTime.name(), idx++, 0.121875));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.lock.name(), idx++, 0.121875));
		// From this column on, the two-argument constructor is used, so no third value is given.
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.patientId.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.firstname.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.lastname.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.consciousness.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceModel.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceSerialNr.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.endTime.name(), idx++));
		// These columns use literal ids instead of enum names. The same strings are the ids of the
		// generic ColumnDefinitions built in RescueSearchView.
		configs.add(new ColumnConfig("genericData1", idx++));
		configs.add(new ColumnConfig("genericData2", idx++));
		configs.add(new ColumnConfig("genericData3", idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.relatedDepartment.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.relatedInstitute.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.overallChestCompressionTime.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.overallHandsOffTime.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.numberOfAedAnalyses.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.durationAedAnalysis.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.numberOfAdvisedShocks.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.numberOfInterruptedAnalyses.name(), idx++));
		return new TableConfig(configs);
	}

	@Override
	public String getSectionName() { return "ui.layout.rescuesearchactivity"; }

}

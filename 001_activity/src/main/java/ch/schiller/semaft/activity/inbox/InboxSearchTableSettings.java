/*
 * Defines the user-level settings of the inbox search activity: the layout of its recording table,
 * stored as XML in a TableConfig, and an integer search limit. The default layout is built once
 * during class initialization by a static helper, which lists each table column with a running
 * position. getSectionName returns the prefix that both setting keys share.
 */
package ch.schiller.semaft.activity.inbox;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.activity.recording.table.ERecordingTableColumnDefinitions;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.control.TableColumn;

public class InboxSearchTableSettings extends AbstractSettingsProvider {

    /**
     * Its default value is computed when the class initializes. The helper reads no static fields
     * of this class, so the order of the field declarations does not affect it.
     */
    public static final XMLSettingsProperty<TableConfig> RECORDING_TABLE_LAYOUT =
            xmlSetting(ESettingLevel.USER, InboxSearchTableSettings.class, "ui.layout.inboxsearchactivity.recordingtable", false, getRecordingTableLayoutDefaultValue(), TableConfig.class);

    /**
     * Passes 50 as the default, with 5 and 5000 as the lower and upper bounds.
     */
    public static final IntegerSettingsProperty SEARCH_LIMIT =
            intSetting(ESettingLevel.USER, InboxSearchTableSettings.class, "ui.layout.inboxsearchactivity.searchlimit", false, 50, 5, 5000);

    /**
     * Columns receive positions from idx++ in the order they are added, so the 43 columns get
     * positions 0 to 42, and inserting a line shifts every later position by one. Only some
     * columns pass a third numeric argument, and those values add up to about 1: 0.025 + 9 ×
     * 0.10833 = 0.99997.
     */
    private static TableConfig getRecordingTableLayoutDefaultValue() {
        final Collection<ColumnConfig> configs = new ArrayList<>();
        int idx = 0;
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.icon.name(), idx++, 0.025));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.recordingType.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.leadConfiguration.name(), idx++));
        final ColumnConfig startTimeColumn = new ColumnConfig(ERecordingTableColumnDefinitions.startTime.name(), idx++, 0.10833);
        // startTime is the only column given a sort order, which makes it the default sort key. It
        // sorts descending, so the latest start time comes first.
        startTimeColumn.setSortOrder(0);
        startTimeColumn.setSortType(TableColumn.SortType.DESCENDING);
        // Added after its sort settings are applied. Its position 3 was fixed when idx++ ran in
        // its constructor call.
        configs.add(startTimeColumn);
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.endTime.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.patientId.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.visitId.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.lastname.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.firstname.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.birthdate.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceId.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceModel.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceVersion.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceSerialNr.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.validated.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.validatedBy.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.lock.name(), idx++, 0.10833));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.emergency.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.externalRecordingId.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.internalRecordingId.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.jobId.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.orderId.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.studyId.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.studyDescription.name(), idx++));
        // These three columns are named by plain strings rather than enum constants, so no enum
        // constant guards their spelling.
        configs.add(new ColumnConfig("genericData1", idx++));
        configs.add(new ColumnConfig("genericData2", idx++));
        configs.add(new ColumnConfig("genericData3", idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.recordingState.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.location.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.category.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.height.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.weight.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.age.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.orderingProvider.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.attendingPhysician.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.referringPhysician.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.consultingPhysician.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.acquiringTechnician.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.acquiringDepartment.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.acquiringInstitute.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.relatedDepartment.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.relatedInstitute.name(), idx++));
        configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.orderProtocol.name(), idx++));
        // Hands the list to TableConfig, and its 43 entries in insertion order form the default
        // layout.
        return new TableConfig(configs);
    }

    /**
     * Matches the common prefix of both setting keys declared above.
     */
    @Override
    public String getSectionName() {
        return "ui.layout.inboxsearchactivity";
    }
}

/*
 * Declares two user-level XML settings that hold table column layouts: PATIENT_TABLE_LAYOUT, which
 * PatientTable loads, and RECORDING_TABLE_LAYOUT for a recording table. Each setting's default
 * layout is built by one of the two private static methods while the class initializes, because
 * each field's initializer calls one of them. A default is a TableConfig built from an ordered
 * list of ColumnConfig entries keyed by column name, with a single column set as the first sort
 * key. getSectionName returns the key prefix that both settings share.
 */
package ch.schiller.semaft.activity.patient.table;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.activity.patient.table.PatientTable.EPatientTableColumnDefinitions;
import ch.schiller.semaft.activity.recording.table.ERecordingTableColumnDefinitions;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.control.TableColumn;

public class PatientSearchTableSettings extends AbstractSettingsProvider {

	/**
	 * The default comes from getPatientTableLayoutDefaultValue, which runs during static
	 * initialization; it must not read these fields, because they are still null while it runs.
	 */
	public static final XMLSettingsProperty<TableConfig> PATIENT_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER, PatientSearchTableSettings.class,
			"ui.layout.patientsearchactivity.patienttable", false, getPatientTableLayoutDefaultValue(), TableConfig.class);
	/**
	 * The same kind of setting for the recording table, under its own key, with its default built
	 * by getRecordingTableLayoutDefaultValue.
	 */
	public static final XMLSettingsProperty<TableConfig> RECORDING_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER,
			PatientSearchTableSettings.class, "ui.layout.patientsearchactivity.recordingtable", false, getRecordingTableLayoutDefaultValue(),
			TableConfig.class);

	// ## Private methods ###############################

	private static TableConfig getPatientTableLayoutDefaultValue() {
		Collection<ColumnConfig> configs = new ArrayList<>();
		// idx gives each column its position and goes up after each use, so the order of the add
		// calls is the column order: patientId gets 0 and accountNumber gets 14.
		int idx = 0;
		// Four columns (patientId, lastname, firstname, birthdate) get a third argument of 0.25,
		// and these four add up to 1.0; every other column uses the two-argument constructor.
		ColumnConfig pidConfig = new ColumnConfig(EPatientTableColumnDefinitions.patientId.name(), idx++, 0.25d);
		// Sort order 0 with ascending type makes patientId the first sort key, and it is the only
		// sorted column in this default.
		pidConfig.setSortOrder(Integer.valueOf(0));
		pidConfig.setSortType(TableColumn.SortType.ASCENDING);
		configs.add(pidConfig);
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.alternatePatientId.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.lastname.name(), idx++, 0.25d));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.middlename.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.firstname.name(), idx++, 0.25d));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.birthdate.name(), idx++, 0.25d));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.gender.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.ethnicity.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.height.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.weight.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.pacemaker.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.bloodtype.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.rhesusfactor.name(), idx++));
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.socialSecurityNumber.name(), idx++));
		// As the last of the 15 columns, accountNumber uses idx without incrementing it, because
		// no column follows.
		configs.add(new ColumnConfig(EPatientTableColumnDefinitions.accountNumber.name(), idx));
		return new TableConfig(configs);
	}

	private static TableConfig getRecordingTableLayoutDefaultValue() {
		Collection<ColumnConfig> configs = new ArrayList<>();
		int idx = 0;
		// Third arguments here are 0.025 for icon plus 0.195 for each of five columns
		// (recordingType, startTime, visitId, validated, lock), so 0.025 + 5 × 0.195 = 1.0.
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.icon.name(), idx++, 0.025d));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.recordingType.name(), idx++, 0.195d));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.leadConfiguration.name(), idx++));
		ColumnConfig startTimeConfig = new ColumnConfig(ERecordingTableColumnDefinitions.startTime.name(), idx++, 0.195d);
		// startTime is the only sorted column in this default, and descending order puts later
		// start times first.
		startTimeConfig.setSortOrder(Integer.valueOf(0));
		startTimeConfig.setSortType(TableColumn.SortType.DESCENDING);
		configs.add(startTimeConfig);
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.endTime.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.visitId.name(), idx++, 0.195d));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceId.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceModel.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceVersion.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.deviceSerialNr.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.validated.name(), idx++, 0.195d));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.validatedBy.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.lock.name(), idx++, 0.195d));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.emergency.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.externalRecordingId.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.internalRecordingId.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.jobId.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.orderId.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.studyId.name(), idx++));
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.studyDescription.name(), idx++));
		// These three ids are literal strings rather than ERecordingTableColumnDefinitions names,
		// so the compiler does not check them against that enum.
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
		// orderProtocol is the 39th column, at idx 38, and it too uses idx without incrementing
		// it.
		configs.add(new ColumnConfig(ERecordingTableColumnDefinitions.orderProtocol.name(), idx));
		return new TableConfig(configs);
	}

	/**
	 * Returns the prefix that both setting keys above begin with.
	 */
	public String getSectionName() {
		return "ui.layout.patientsearchactivity";
	}

}

/*
 * Declares a user-level setting under the "worklist.manager" section that stores the patient table
 * layout. It supplies a default layout of four columns when no stored value exists.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

import javafx.scene.control.TableColumn;

public class NewWorkitemSettings extends AbstractSettingsProvider {

	/**
	 * Built during static initialization from the helper below, so the default is fixed once when
	 * the class loads.
	 */
	public static final XMLSettingsProperty<TableConfig> PATIENT_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER,
			NewWorkitemSettings.class, "worklist.manager.layout.patienttable", false,
			NewWorkitemSettings.getPatientTableLayoutDefaultValue(), TableConfig.class);

	@Override
	public String getSectionName() {
		return "worklist.manager";
	}

	/**
	 * Builds four columns with positions 0 to 3, each given 0.25 (0.25 × 4 = 1.0). Only the
	 * patientId column gets a sort order (0, ascending), so the default sorts by that column
	 * alone.
	 */
	private static TableConfig getPatientTableLayoutDefaultValue() {
		final ColumnConfig patientIdConfig = new ColumnConfig(WorkitemPatientTable.EPatientTableColumns.patientId.name(), 0, 0.25);
		patientIdConfig.setSortOrder(0);
		patientIdConfig.setSortType(TableColumn.SortType.ASCENDING);
		return new TableConfig(Arrays.asList(patientIdConfig, new ColumnConfig(WorkitemPatientTable.EPatientTableColumns.lastname.name(), 1, 0.25),
			new ColumnConfig(WorkitemPatientTable.EPatientTableColumns.firstname.name(), 2, 0.25),
			new ColumnConfig(WorkitemPatientTable.EPatientTableColumns.birthdate.name(), 3, 0.25)));
	}

}

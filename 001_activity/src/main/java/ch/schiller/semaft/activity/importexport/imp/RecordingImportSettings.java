/*
 * Declares the user-level settings of the import activity: the import directory and the default
 * layouts of the file, patient and visit tables. Each default layout lists its columns by enum
 * constant name with a position index and a fraction. In every table the fractions add up to 1.0.
 * Exactly one column per table gets sort order 0 and a sort direction.
 */
package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.semaft.activity.importexport.imp.table.ImportFileTable;
import ch.schiller.semaft.activity.importexport.imp.table.ImportPatientTable;
import ch.schiller.semaft.activity.importexport.imp.table.ImportVisitTable;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.FileSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

import javafx.scene.control.TableColumn;

public class RecordingImportSettings extends AbstractSettingsProvider
{
	/**
	 * The default is null, so no import directory is set until a value is stored for the user.
	 */
	public static final FileSettingsProperty PATH = directorySetting(ESettingLevel.USER, RecordingImportSettings.class, "import.path", false, null);

	public static final XMLSettingsProperty<TableConfig> FILE_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER, RecordingImportSettings.class, "import.layout.filetable", false, getFileTableLayoutDefaultValue(), TableConfig.class);

	public static final XMLSettingsProperty<TableConfig> PATIENT_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER, RecordingImportSettings.class, "import.layout.patienttable", false, getPatientTableLayoutDefaultValue(), TableConfig.class);

	public static final XMLSettingsProperty<TableConfig> VISIT_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER, RecordingImportSettings.class, "import.layout.visittable", false, getVisitTableLayoutDefaultValue(), TableConfig.class);

	@Override
	public String getSectionName()
	{
		return "import";
	}

	private static TableConfig getFileTableLayoutDefaultValue()
	{
		// The fractions of the six file-table columns add up to 1.0 (0.05 + 0.30 + 0.2 + 0.2 + 0.2
		// + 0.05). The narrow 0.05 entries are the import/export and state columns at the two
		// ends.
		final ColumnConfig col1 = new ColumnConfig(ImportFileTable.EFileTableColumns.importExport.name(), 0, 0.05);
		final ColumnConfig col2 = new ColumnConfig(ImportFileTable.EFileTableColumns.fileName.name(), 1, 0.30);
		final ColumnConfig col3 = new ColumnConfig(ImportFileTable.EFileTableColumns.lastModified.name(), 2, 0.2);
		final ColumnConfig col4 = new ColumnConfig(ImportFileTable.EFileTableColumns.patient.name(), 3, 0.2);
		// The file table sorts initially by patient, ascending, as its only sort key.
		col4.setSortOrder(0);
		col4.setSortType(TableColumn.SortType.ASCENDING);
		final ColumnConfig col5 = new ColumnConfig(ImportFileTable.EFileTableColumns.visit.name(), 4, 0.2);
		final ColumnConfig col6 = new ColumnConfig(ImportFileTable.EFileTableColumns.state.name(), 5, 0.05);

		return new TableConfig(Arrays.asList(col1, col2, col3, col4, col5, col6));
	}

	private static TableConfig getPatientTableLayoutDefaultValue()
	{
		// Patient-table fractions add up to 1.0 (0.4 + 0.3 + 0.3). The sort key goes on last name
		// rather than the first, ID column.
		final ColumnConfig col1 = new ColumnConfig(ImportPatientTable.EPatientTableColumns.patientId.name(), 0, 0.4);
		final ColumnConfig col2 = new ColumnConfig(ImportPatientTable.EPatientTableColumns.lastname.name(), 1, 0.3);
		col2.setSortOrder(0);
		col2.setSortType(TableColumn.SortType.ASCENDING);
		final ColumnConfig col3 = new ColumnConfig(ImportPatientTable.EPatientTableColumns.firstname.name(), 2, 0.3);

		return new TableConfig(Arrays.asList(col1, col2, col3));
	}

	private static TableConfig getVisitTableLayoutDefaultValue()
	{
		// Visit-table fractions also add up to 1.0 (0.4 + 0.3 + 0.3).
		final ColumnConfig col1 = new ColumnConfig(ImportVisitTable.EVisitTableColumns.visitId.name(), 0, 0.4);
		final ColumnConfig col2 = new ColumnConfig(ImportVisitTable.EVisitTableColumns.startTime.name(), 1, 0.3);
		col2.setSortOrder(0);
		// Start time sorts descending, so the latest visit comes first.
		col2.setSortType(TableColumn.SortType.DESCENDING);
		final ColumnConfig col3 = new ColumnConfig(ImportVisitTable.EVisitTableColumns.location.name(), 2, 0.3);

		return new TableConfig(Arrays.asList(col1, col2, col3));
	}
}

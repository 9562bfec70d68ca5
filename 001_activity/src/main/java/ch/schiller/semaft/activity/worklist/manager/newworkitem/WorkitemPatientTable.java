/*
 * Shows patients as a configurable table whose column set, cell values and cell rendering all come
 * from the nested column enum, with its layout persisted through the new-workitem patient table
 * setting. The constructor registers every enum constant as a column, attaches a listener that
 * selects the first item, and empties the backing items whenever a column becomes visible, so the
 * owner has to fill the table again after such a change.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.SelectFirstItemInTableListener;
import ch.schiller.fx.components.cellrenderer.LocalDateCellRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.util.Arrays;
import java.util.HashSet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public final class WorkitemPatientTable extends ConfigurableTable<SimplePatient, WorkitemPatientTable.EPatientTableColumns> {
	public WorkitemPatientTable() {
		super(NewWorkitemSettings.PATIENT_TABLE_LAYOUT);
		setColumnDefinitions(new HashSet<>(Arrays.asList(EPatientTableColumns.values())));
		new SelectFirstItemInTableListener(this).register();
		getStyleClass().add("patient-table");
		addColumnListener(column -> {
			if (column.isVisible()) {
				getBackingItems().clear();
			}
		});
	}

	/**
	 * Reads each cell through a PropertyValueFactory keyed by the column id, which is the enum
	 * constant's name, so SimplePatient must expose a matching property or getter such as
	 * patientId or birthdate; the raw cast adapts the factory to the generic type T.
	 */
	@Override
	public <T> Callback<TableColumn.CellDataFeatures<SimplePatient, T>, ObservableValue<T>> createCellValueFactory(EPatientTableColumns definition) {
		return (Callback) new PropertyValueFactory<>(definition.getColumnId());
	}

	@Override
	public Callback<?, ?> createCellRenderer(EPatientTableColumns definition) {
		// Only the birthdate column gets a date renderer using the regional date format; every
		// other column keeps the default cell factory.
		if (definition == EPatientTableColumns.birthdate) {
			return new LocalDateCellRenderer<>(SemaRegionalSettings.DATE_FORMAT);
		}
		return TableColumn.DEFAULT_CELL_FACTORY;
	}

	/**
	 * Column id and entity path are both the constant's name, and each call to displayNameProperty
	 * builds a new property holding the translated label.
	 */
	public enum EPatientTableColumns implements IColumnDefinition {
		patientId, lastname, firstname, birthdate;

		@Override
		public String getColumnId() {
			return name();
		}

		public StringProperty displayNameProperty() {
			return new SimpleStringProperty(EnumTranslator.translate(this));
		}

		public String getEntityPath() {
			return name();
		}
	}
}

/*
 * Shows SimplePatient rows in a configurable table whose layout comes from PATIENT_TABLE_LAYOUT,
 * with every column of the enum defined. Each cell value is read from the patient property named
 * after the column constant, and birthdate and gender get special renderers. After any change to
 * the items, the first row is selected if there is one. Making a column visible clears the backing
 * items.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.cellrenderer.LocalDateCellRenderer;
import ch.schiller.fx.components.cellrenderer.TranslatedEnumRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.util.Arrays;
import java.util.HashSet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public final class ReassignPatientTable
		extends ConfigurableTable<SimplePatient, ReassignPatientTable.EPatientTableColumns> {
	
	public ReassignPatientTable() {
		super(RecordingReassignTableSettings.PATIENT_TABLE_LAYOUT);
		setColumnDefinitions(new HashSet<EPatientTableColumns>(Arrays.asList(EPatientTableColumns.values())));
		getItems().addListener(new SelectFirstPatientInTable());
		setId("ReassignPatientTable");
		getStyleClass().add("patient-table");
		
		// Only showing a column clears the backing list; hiding a column leaves the items in
		// place.
		addColumnListener(column -> {
			if (column.isVisible()) {
				getBackingItems().clear();
			}
		});
	}
	
	@Override
	public <T> Callback<TableColumn.CellDataFeatures<SimplePatient, T>, ObservableValue<T>> createCellValueFactory(
			EPatientTableColumns definition) {
		// The constant name is the property name, so birthdate is read through SimplePatient's
		// birthdate property or getter.
		return new PropertyValueFactory<>(definition.getColumnId());
	}
	
	@Override
	public Callback<?, ?> createCellRenderer(EPatientTableColumns definition) {
		// Birthdate uses the regional date format and gender a translated enum name; the other
		// three columns use the default cell factory.
		switch (definition) {
		case birthdate:
			return new LocalDateCellRenderer(SemaRegionalSettings.DATE_FORMAT);
		case gender:
			return new TranslatedEnumRenderer();
		default:
			return TableColumn.DEFAULT_CELL_FACTORY;
		}
	}
	
	/**
	 * Each constant name serves as column id, cell property name and entity path, so renaming a
	 * constant changes all three.
	 */
	public enum EPatientTableColumns implements IColumnDefinition {
		patientId,
		lastname,
		firstname,
		birthdate,
		gender;
		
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
	
	private class SelectFirstPatientInTable implements ListChangeListener<SimplePatient> {
		@Override
		public void onChanged(Change<? extends SimplePatient> change) {
			// Runs after every change, removals included; an emptied list leaves the selection
			// unchanged.
			if (getItems().size() > 0) {
				getSelectionModel().clearAndSelect(0);
			}
		}
	}
}

/*
 * A configurable JavaFX table of SimplePatient rows whose columns come from the
 * EPatientTableColumnDefinitions enum and whose stored layout is the PATIENT_TABLE_LAYOUT setting.
 * The constructor registers every enum constant as a column definition, binds the edit action to
 * double-click and ENTER, and binds the delete action to DELETE. For each column,
 * createCellValueFactory reads the patient property named after the constant, and
 * createCellRenderer chooses how that value is drawn.
 */
package ch.schiller.semaft.activity.patient.table;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.SelectFirstItemInTableListener;
import ch.schiller.fx.components.cellrenderer.HeightCellRenderer;
import ch.schiller.fx.components.cellrenderer.LocalDateCellRenderer;
import ch.schiller.fx.components.cellrenderer.TranslatedEnumRenderer;
import ch.schiller.fx.components.cellrenderer.WeightCellRenderer;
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
import javafx.scene.input.KeyCode;
import javafx.util.Callback;

import org.controlsfx.control.action.Action;

public final class PatientTable extends ConfigurableTable<SimplePatient, PatientTable.EPatientTableColumnDefinitions> {

	// ## Constructors ###############################

	public PatientTable(final Action editAction, final Action deleteAction) {
		super(PatientSearchTableSettings.PATIENT_TABLE_LAYOUT);
		this.setColumnDefinitions(new HashSet<EPatientTableColumnDefinitions>(Arrays.asList(EPatientTableColumnDefinitions.values())));
		this.setId("PatientTable");
		this.getStyleClass().add("patient-table");
		new SelectFirstItemInTableListener(this).register();
		// The clicked patient is not passed on: editAction is handled with a null event, just as
		// the ENTER binding below triggers it.
		this.setOnDoubleClick(patient -> editAction.handle(null));
		this.installKeyAction(KeyCode.ENTER, editAction);
		this.installKeyAction(KeyCode.DELETE, deleteAction);
		this.addColumnListener(column -> {
			// only clear the items when a column was made visible
			if(column.isVisible())
				this.getBackingItems().clear();

		});
	}

	public <T> Callback<TableColumn.CellDataFeatures<SimplePatient, T>, ObservableValue<T>> createCellValueFactory(EPatientTableColumnDefinitions definition) {
		// PropertyValueFactory looks up the value by reflection on SimplePatient, using the
		// constant's name as the property name, so each constant's name must match a property or
		// getter there.
		return new PropertyValueFactory<>(definition.getColumnId());
	}

	public Callback<?, ?> createCellRenderer(EPatientTableColumnDefinitions definition) {
		// The cases cover all 15 constants, so the default branch is reached only if a constant is
		// added without a renderer.
		switch(definition) {
			case firstname:
			case lastname:
			case patientId:
			case alternatePatientId:
			case socialSecurityNumber:
			case accountNumber:
			case middlename:
				return TableColumn.DEFAULT_CELL_FACTORY;
			case gender:
			case bloodtype:
			case rhesusfactor:
			case ethnicity:
			case pacemaker:
				return new TranslatedEnumRenderer<>();
			case height:
				return new HeightCellRenderer<>(SemaRegionalSettings.HEIGHT_UNIT);
			case weight:
				return new WeightCellRenderer<>(SemaRegionalSettings.WEIGHT_UNIT);
			case birthdate:
				return new LocalDateCellRenderer<>(SemaRegionalSettings.DATE_FORMAT);
			default:
				throw new IllegalStateException("Tablecolumn " + definition + " has no cell renderer!");
		}
	}

	public enum EPatientTableColumnDefinitions implements IColumnDefinition {
		firstname,
		lastname,
		patientId,
		alternatePatientId,
		socialSecurityNumber,
		accountNumber,
		gender,
		bloodtype,
		rhesusfactor,
		ethnicity,
		middlename,
		pacemaker,
		height,
		weight,
		birthdate;

		@Override
		public String getColumnId() {
			return this.name();
		}

		/**
		 * Builds a new property from the translated constant on every call.
		 */
		public StringProperty displayNameProperty() {
			return new SimpleStringProperty(EnumTranslator.translate(this));
		}

		/**
		 * Returns the same value as getColumnId, which is the constant's name.
		 */
		public String getEntityPath() {
			return name();
		}

	}

}

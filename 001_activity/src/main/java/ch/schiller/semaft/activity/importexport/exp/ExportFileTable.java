/*
 * Sets up the export table. Each EExportFileTableColumns constant becomes a column that reads the
 * ExportFile property of the same name and draws it with a cell factory chosen per column. The
 * column enum also supplies header visibility, sortability and a dotted path into the recording
 * model. The space key flips the selection flag of the selected row, and ExportSearchAction
 * listens to that flag to keep the selected export list current.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.cellrenderer.DateTimeCellRenderer;
import ch.schiller.fx.components.cellrenderer.RecordingTypeIconCellRenderer;
import ch.schiller.fx.components.cellrenderer.TranslatedEnumRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.semaft.activity.importexport.ImportExportRenderer;
import ch.schiller.semaft.activity.importexport.StateRenderer;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.util.Arrays;
import java.util.HashSet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

public class ExportFileTable extends ConfigurableTable<ExportFile, ExportFileTable.EExportFileTableColumns> {

	public ExportFileTable() {
		super(RecordingExportSettings.FILE_TABLE_LAYOUT);
		// Every constant is registered. Because they pass through a HashSet, this call carries no
		// column order.
		this.setColumnDefinitions(new HashSet<>(Arrays.asList(EExportFileTableColumns.values())));

		setId("ExportFileTable");
		getStyleClass().add("file-table");
		
		// Space key to select/deselect a row
		setOnKeyPressed(new SpaceKeyRowSelector());
	}

	@Override
	public <T> Callback<TableColumn.CellDataFeatures<ExportFile, T>, ObservableValue<T>> createCellValueFactory(final EExportFileTableColumns definition) {
		// The icon column has no property of its own, so it reads the type property: an icon cell
		// receives the ERecordingType that RecordingTypeIconCellRenderer draws.
		if (definition == EExportFileTableColumns.icon) {
			return new PropertyValueFactory(EExportFileTableColumns.type.name());
		} else {
			// The column id is the constant name, e.g. visitId resolves to visitIdProperty() on
			// the row item.
			return new PropertyValueFactory(definition.getColumnId());
		}
	}

	@Override
	public Callback<?, ?> createCellRenderer(final EExportFileTableColumns definition) {
		switch (definition) {
		case importExport:
			return new ImportExportRenderer<ExportFile>();
		case icon:
			return new RecordingTypeIconCellRenderer<ExportFile>();
		case type:
			return new TranslatedEnumRenderer<ERecordingType, ExportFile>();
		case startTime:
			return new DateTimeCellRenderer<ExportFile>(true, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
		case state:
			return new StateRenderer<ExportFile>();
		// visitId, firstName, lastName and patientId reach this branch and use the plain default
		// cell factory.
		default:
			return TableColumn.DEFAULT_CELL_FACTORY;
		}
	}

	public enum EExportFileTableColumns implements IColumnDefinition {
		/**
		 * Constants built with false hide their header text. Constants declared without an
		 * argument go through the no-arg constructor and show it.
		 */
		importExport(false), 
		icon(false), 
		type, 
		startTime, 
		visitId, 
		firstName, 
		lastName,
		patientId, 
		state(false);

		private final boolean showHeaderName;

		private EExportFileTableColumns() {
			this(true);
		}

		private EExportFileTableColumns(final boolean showHeaderName) {
			this.showHeaderName = showHeaderName;
		}

		@Override
		public String getColumnId() {
			return name();
		}

		public StringProperty displayNameProperty() {
			return new SimpleStringProperty(EnumTranslator.translate(this));
		}

		public boolean showHeaderName() {
			return showHeaderName;
		}

		public boolean isSortable() {
			// Every column except icon can be sorted.
			return this != icon;
		}

		public String getEntityPath() {
			// Dotted paths into the recording model; they match the field paths given in
			// ExportQuickSearchQueryEntry. Columns that are not model fields return null.
			switch (this) {
			case type:
				return "recordingType";
			case startTime:
				return "startTime";
			case visitId:
				return "visit.visitId";
			case firstName:
				return "visit.patient.firstname";
			case lastName:
				return "visit.patient.lastname";
			case patientId:
				return "visit.patient.patientId";
			case state:
			case importExport:
			case icon:
			default:
				return null;
			}
		}
	}

	private class SpaceKeyRowSelector implements EventHandler<KeyEvent> {

		@Override
		public void handle(final KeyEvent keyEvent) {
			// Acts on the selected item, not on the cell that has focus. With no selection the key
			// press is ignored.
			final ExportFile item = getSelectionModel().getSelectedItem();

			if ((keyEvent.getCode() == KeyCode.SPACE) && (item != null)) {
				// Flipping the flag fires the listener added in ExportSearchAction, which adds the
				// row to the selected exports or removes it.
				item.selectedProperty().set(!item.selectedProperty().get());
			}
		}
	}
}

package ch.schiller.semaft.activity.importexport.imp.table;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportSettings;

import java.util.Arrays;
import java.util.HashSet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

/**
 * Subclass of a {@link ConfigurableTable}, specifically for {@link SimplePatient}s.
 *
 * @see SimplePatient
 */
public final class ImportPatientTable extends
    ConfigurableTable<SimplePatient, ImportPatientTable.EPatientTableColumns> {

  /**
   * Instantiates the configurable table with the correspondent layout from the {@link
   * RecordingImportSettings#PATIENT_TABLE_LAYOUT}.
   */
  public ImportPatientTable() {
    super(RecordingImportSettings.PATIENT_TABLE_LAYOUT);
    setColumnDefinitions(new HashSet<>(Arrays.asList(EPatientTableColumns.values())));
    getStyleClass().add("patient-table");

    // Clear the backing items whenever a column becomes visible.
    addColumnListener(column -> {
      // Hiding a column leaves the items in place. After a column is shown, the rows must be
      // loaded again.
      if (column.isVisible()) {
        getBackingItems().clear();
      }
    });
  }

  @Override
  public <T> Callback<TableColumn.CellDataFeatures<SimplePatient, T>, ObservableValue<T>>
  createCellValueFactory(EPatientTableColumns definition) {
    // The column id is the constant name, so patientId, lastname and firstname must match
    // SimplePatient property names.
    return new PropertyValueFactory<>(definition.getColumnId()); // NOSONAR Simple
    // stateless call.
  }

  @Override
  public Callback<?, ?> createCellRenderer(EPatientTableColumns definition) {
    // Every patient column uses the plain default cell.
    return TableColumn.DEFAULT_CELL_FACTORY;
  }

  /** The displayed {@link TableColumn}s for the current {@link ImportPatientTable}. */
  public enum EPatientTableColumns implements IColumnDefinition {
    patientId,
    lastname,
    firstname;

    @Override
    public String getColumnId() {
      return name();
    }

    public StringProperty displayNameProperty() {
      return new SimpleStringProperty(EnumTranslator.translate(this));
    }

    /**
     * This returns the same constant name as getColumnId.
     */
    public String getEntityPath() {
      return name();
    }
  }
}

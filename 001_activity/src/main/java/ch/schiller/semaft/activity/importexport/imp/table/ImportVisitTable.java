/*
 * Shows Visit rows in a configurable table whose layout comes from
 * RecordingImportSettings.VISIT_TABLE_LAYOUT. The constructor registers every EVisitTableColumns
 * constant, and the two overrides supply, per column, the value factory and the cell factory, both
 * keyed on the enum constant.
 */
package ch.schiller.semaft.activity.importexport.imp.table;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.cellrenderer.DateTimeCellRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.util.Arrays;
import java.util.HashSet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class ImportVisitTable extends ConfigurableTable<Visit, ImportVisitTable.EVisitTableColumns> {

  public ImportVisitTable() {
    super(RecordingImportSettings.VISIT_TABLE_LAYOUT);
    setColumnDefinitions(new HashSet<>(Arrays.asList(EVisitTableColumns.values())));
    getStyleClass().add("visit-table");
  }

  @Override
  public <T> Callback<TableColumn.CellDataFeatures<Visit, T>, ObservableValue<T>>
  createCellValueFactory(EVisitTableColumns definition) {
    // The column id is the constant's name, so PropertyValueFactory looks up a same-named property
    // or getter on Visit; renaming a constant changes which property is read.
    return new PropertyValueFactory<>(definition.getColumnId()); // NOSONAR Simple
    // stateless call.
  }

  @Override
  public Callback<?, ?> createCellRenderer(EVisitTableColumns definition) {
    // Only startTime gets date and time formatting from the regional settings; visitId and
    // location use the default cell.
    if (definition == EVisitTableColumns.startTime) {
      return new DateTimeCellRenderer<>(false, SemaRegionalSettings.DATE_FORMAT,
          SemaRegionalSettings.TIME_FORMAT);
    }
    return TableColumn.DEFAULT_CELL_FACTORY;
  }

  /** The enum, explicitly containing the table columns for {@link Visit}s. */
  public enum EVisitTableColumns implements IColumnDefinition {
    visitId,
    startTime,
    location;

    @Override
    public String getColumnId() {
      return name();
    }

    public StringProperty displayNameProperty() {
      // A new property is made on each call, holding the translated constant name.
      return new SimpleStringProperty(EnumTranslator.translate(this));
    }

    public String getEntityPath() {
      return name();
    }
  }
}

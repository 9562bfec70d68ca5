package ch.schiller.semaft.activity.importexport.imp.table;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.cellrenderer.DateTimeCellRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.semaft.activity.importexport.ImportExportRenderer;
import ch.schiller.semaft.activity.importexport.StateRenderer;
import ch.schiller.semaft.activity.importexport.imp.ImportFile;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportSettings;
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

/** Subclass of a {@link ConfigurableTable}, specifically for {@link ImportFile}s. */
public class ImportFileTable extends ConfigurableTable<ImportFile, ImportFileTable.EFileTableColumns> {

  /**
   * Instantiates the configurable table by given {@link
   * RecordingImportSettings#FILE_TABLE_LAYOUT}.
   */
  public ImportFileTable() {
    super(RecordingImportSettings.FILE_TABLE_LAYOUT);

    // Use all the available columns.
    setColumnDefinitions(new HashSet<>(Arrays.asList(EFileTableColumns.values())));
    getStyleClass().add("file-table");
    // Space toggles the import flag of the selected row. See SpaceKeyRowSelector.
    setOnKeyPressed(new SpaceKeyRowSelector());
  }

  @Override
  public <T> Callback<TableColumn.CellDataFeatures<ImportFile, T>, ObservableValue<T>>
  createCellValueFactory(EFileTableColumns definition) {
    // fileName and lastModified are computed from the file path, not read from an ImportFile
    // property.
    switch (definition) {
      case fileName:
        return new FileNameValueFactory<>();
      case lastModified:
        return new LastModifiedValueFactory<>();
      case patient:
        // The patient column reads the "visit" property because PatientRenderer takes the patient
        // from the Visit.
        return new PropertyValueFactory<>("visit"); // NOSONAR Simple stateless call.
      default:
        // The column id is the constant name, so importExport and state must match ImportFile
        // properties. For example, importExport resolves to importExportProperty(). Renaming a
        // constant breaks its column.
        return new PropertyValueFactory<>(definition.getColumnId()); // NOSONAR Simple stateless
        // call.
    }
  }

  @Override
  public Callback<?, ?> createCellRenderer(EFileTableColumns definition) {
    switch (definition) {
      case lastModified:
        return new DateTimeCellRenderer<>(false, SemaRegionalSettings.DATE_FORMAT,
            SemaRegionalSettings.TIME_FORMAT);
      case patient:
        return new PatientRenderer<>();
      case importExport:
        return new ImportExportRenderer<>();
      case visit:
        return new VisitRenderer<>();
      case state:
        return new StateRenderer<>();
      default:
        // fileName has no dedicated renderer and falls back to the default cell, which shows the
        // Path's text.
        return TableColumn.DEFAULT_CELL_FACTORY;
    }
  }

  /**
   * Helper {@link EventHandler} implementation. Use the trigger of a [Space] key to toggle the
   * state of the {@link ImportFile#importExportProperty()}.
   *
   */
  private class SpaceKeyRowSelector implements EventHandler<KeyEvent> {

    @Override
    public void handle(KeyEvent keyEvent) {
      ImportFile item = getSelectionModel().getSelectedItem();
      // This runs for every key pressed on the table. Only Space with a selected item toggles, and
      // it toggles only the single selected item from getSelectedItem().
      if ((keyEvent.getCode() == KeyCode.SPACE) && (item != null)) {
        item.importExportProperty().set(!item.importExportProperty().get());
      }
    }

  }

  /** Enum containing the individual columns of the {@link ImportFileTable}. */
  public enum EFileTableColumns implements IColumnDefinition {
    /**
     * The flag is showHeaderName. The importExport and state columns have no header text.
     */
    importExport(false), // <-- The import / export flag of the file.
    fileName(true),      // <-- The [Filename] value factory.
    lastModified(true),  // <-- Latest update timestamp of the file.
    patient(true),       // <-- A concatenated view of [<PatientId> <Lastname> <Firstname>].
    visit(true),         // <-- A view of the most important information of a visit [<Start-Time> (<VisitId>)].
    state(false);        // <-- The state of the file.

    private final boolean showHeaderName;

    EFileTableColumns(boolean showHeaderName) {
      this.showHeaderName = showHeaderName;
    }

    @Override
    public String getColumnId() {
      // PropertyValueFactory looks up this name in the default case of createCellValueFactory.
      return name();
    }

    public StringProperty displayNameProperty() {
      // Each call creates a new property holding the translation made at call time.
      return new SimpleStringProperty(EnumTranslator.translate(this));
    }

    public boolean showHeaderName() {
      return showHeaderName;
    }
  }
}

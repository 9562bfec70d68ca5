/*
 * The base for one entry in an import or export list. It holds an observable selection flag, set
 * from the constructor argument, and an observable processing state that starts at Ready.
 */
package ch.schiller.semaft.activity.importexport;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * File to import / export.
 *
 */
public abstract class ImportExportFile {

  private final BooleanProperty selected;
  private final ObjectProperty<EImportExportState> state =
      new SimpleObjectProperty<>(EImportExportState.Ready);

  public ImportExportFile(boolean selected) {
    this.selected = new SimpleBooleanProperty(selected);
  }

  /**
   * @return importExport
   */
  public final BooleanProperty importExportProperty() {
    // An alias: it returns the very property that selectedProperty returns, so both names read and
    // write one flag.
    return selectedProperty();
  }

  /**
   * @return selected
   */
  public final BooleanProperty selectedProperty() {
    return selected;
  }

  /**
   * @return state
   */
  public final ObjectProperty<EImportExportState> stateProperty() {
    return state;
  }
}

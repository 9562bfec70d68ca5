/*
 * Supplies the file-name column's cell value for an ImportFile row by wrapping the last element of
 * the row's path in an object property.
 */
package ch.schiller.semaft.activity.importexport.imp.table;

import ch.schiller.semaft.activity.importexport.imp.ImportFile;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Simple cell value factory for extracting the actual filename from a given {@link
 * TableColumn.CellDataFeatures}.
 */
class FileNameValueFactory<T> implements
    Callback<TableColumn.CellDataFeatures<ImportFile, T>, ObservableValue<T>> {

  @Override
  public ObservableValue<T> call(TableColumn.CellDataFeatures<ImportFile, T> param) {
    if (param != null && param.getValue() != null) {
      // The cast is unchecked: the property holds a Path whatever T the column declares, and a
      // null param or row yields null.
      return (ObservableValue<T>) new SimpleObjectProperty<>(
          param.getValue().getPath().getFileName());
    }

    return null;
  }
}

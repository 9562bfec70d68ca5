/*
 * Supplies the last-modified column's value for an ImportFile row as a ZonedDateTime in the system
 * time zone, read from the file system on each call; a null param or row yields null.
 */
package ch.schiller.semaft.activity.importexport.imp.table;

import ch.schiller.semaft.activity.importexport.imp.ImportFile;

import java.io.IOException;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper cell value factory for the last modified attribute on the backing file.
 */
class LastModifiedValueFactory<T> implements
    Callback<TableColumn.CellDataFeatures<ImportFile, T>, ObservableValue<T>> {

  private static final Logger LOG = LoggerFactory.getLogger(LastModifiedValueFactory.class);

  @Override
  public ObservableValue<T> call(TableColumn.CellDataFeatures<ImportFile, T> param) {
    if (param != null && param.getValue() != null) {
      ZonedDateTime lastModified = null;
      try {
        // File.lastModified returns 0 for a missing or unreadable file, so such files skip the NIO
        // read and show no timestamp.
        if (param.getValue().getPath().toFile().lastModified() > 0) {
          lastModified = Files.getLastModifiedTime(param.getValue().getPath()).toInstant()
              .atZone(ZoneId.systemDefault());
        }
      } catch (IOException ex) { // NOSONAR We call getLastModifiedTime, resulting in an IOException.
        // A failure is logged and the value stays null, so the cell shows empty instead of
        // failing.
        LOG.error("Failed to get last modified value from file [{}]",
            param.getValue().getPath(), ex);
      }
      return (ObservableValue<T>) new SimpleObjectProperty<>(lastModified);
    }

    return null;
  }
}

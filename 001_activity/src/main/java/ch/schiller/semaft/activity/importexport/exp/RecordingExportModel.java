/*
 * Holds the observable state shared by the recording export activity: the searched, selected and
 * sorted export files, the remove-identifiers and export-in-progress flags, and the log lines. The
 * export service reads sortedExports and keeps only entries whose own selected flag is set, so the
 * export order follows this list. reset() puts every list and flag back into its initial state.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.ui.workflow.WorkflowDataModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class RecordingExportModel implements WorkflowDataModel {

  private final ObservableList<ExportFile> searchedExports =
      FXCollections.observableArrayList();
  private final ObservableList<ExportFile> selectedExports =
      FXCollections.observableArrayList();
  private final ObservableList<ExportFile> sortedExports =
      FXCollections.observableArrayList();
  private final BooleanProperty removeSystemIdentifiers = new SimpleBooleanProperty(Boolean.FALSE);
  private final BooleanProperty exportProcess = new SimpleBooleanProperty(Boolean.FALSE);
  private final ObservableList<String> logEntries = FXCollections.observableArrayList();

  public ObservableList<ExportFile> getSearchedExports() {
    return searchedExports;
  }

  public ObservableList<ExportFile> getSelectedExports() {
    return selectedExports;
  }

  public ObservableList<ExportFile> getSortedExports() {
    return sortedExports;
  }

  public BooleanProperty removeSystemIdentifiersProperty() {
    return removeSystemIdentifiers;
  }

  public BooleanProperty exportProcessProperty() {
    return exportProcess;
  }

  public boolean isExportProcess() {
    return exportProcess.get();
  }

  public void setExportProcess(boolean exportProcess) {
    this.exportProcess.set(exportProcess);
  }

  public ObservableList<String> getLogEntries() {
    return logEntries;
  }

  /**
   * Clears all three file lists and the log, and sets both flags back to false, their initial
   * values, so a reset model matches a newly built one.
   */
  @Override
  public void reset() {
    searchedExports.clear();
    selectedExports.clear();
    sortedExports.clear();
    exportProcess.set(false);
    removeSystemIdentifiers.set(false);
    logEntries.clear();
  }
}

/*
 * A log view for import and export that shows a shared observable list of strings in a read-only
 * ListView. It shows a translated placeholder when the list is empty. Any change to the list
 * scrolls to the last entry.
 */
package ch.schiller.semaft.activity.importexport;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

/**
 * Log for all import / export operations.
 */
public final class ImportExportLogView extends ActivityView {

  private final ObservableList<String> logEntries;

  /**
   * Constructor.
   *
   * @param navigator {@link Navigator}
   * @param viewType {@link ViewType}
   * @param logEntries {@link ObservableList}
   */
  public ImportExportLogView(Navigator navigator, ViewType viewType,
      ObservableList<String> logEntries) {
    super(navigator, viewType, ESchillerIcon.LIST.createIconLabel());
    this.logEntries = logEntries;
  }

  @Override
  protected Region onCreate() {
    // The ListView is backed directly by the shared list, so entries added elsewhere appear
    // without copying.
    ListView<String> listView = new ListView<>(logEntries);
    listView.setEditable(false);
    listView
        .setPlaceholder(new Label(I18N.translate(ImportExportLogView.class, "ImportExportLogView.NoEntry.Text")));
    // This scrolls to the last index on each change; with five entries it scrolls to index 4,
    // keeping the newest line visible.
    logEntries.addListener((ListChangeListener<String>) c -> listView.scrollTo(logEntries.size() - 1));

    BorderPane pane = new BorderPane(listView);
    pane.getStyleClass().add("importexport-log-view");
    return pane;
  }
}

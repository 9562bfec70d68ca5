/*
 * A cell factory for a table column of EImportExportState. It produces centred cells that show
 * only an icon for each state. Empty cells and null states show nothing, and so does Ready,
 * because its icon lookup yields null. Processing, Done and Error each map to their own glyph,
 * created anew on each update.
 */
package ch.schiller.semaft.activity.importexport;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Renderer for the state of an import / export file.
 *
 */
public class StateRenderer<S extends ImportExportFile> implements Callback<TableColumn<S, EImportExportState>, TableCell<S, EImportExportState>> {

  /*
   * (non-Javadoc)
   * 
   * @see javafx.util.Callback#call(java.lang.Object)
   */
  @Override
  public TableCell<S, EImportExportState> call(TableColumn<S, EImportExportState> param) {
    // The table calls this for each cell it needs, so each call returns a fresh cell.
    return new StateCell();
  }

  /**
   * Internal state view.
   */
  private class StateCell extends TableCell<S, EImportExportState> {

    private StateCell() {
      setAlignment(Pos.CENTER);
    }

    @Override
    protected void updateItem(EImportExportState state, boolean empty) {
      super.updateItem(state, empty);
      // Cells are reused for other rows, so both text and graphic must be cleared here. Otherwise
      // a stale icon would stay on an empty row.
      if (state == null || empty) {
        setText(null);
        setGraphic(null);
      } else {
        // Only the graphic is set; the cell never shows the state as text.
        setGraphic(getStateIcon(state));
      }
    }

    private Label getStateIcon(EImportExportState state) {
      switch (state) {
        case Ready:
          return null;
        case Processing:
          return SchillerIconViewFactory.createGlyph(ESchillerIcon.GEARS);
        case Done:
          return SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK);
        case Error:
          return SchillerIconViewFactory.createGlyph(ESchillerIcon.EXCLAMATION_CIRCLE);
        default:
          // This branch is reached only by a constant that is not handled above, such as one added
          // to the enum later.
          throw new IllegalStateException(String.format("Unknown state [%s]", state));
      }
    }
  }
}

package ch.schiller.semaft.activity.importexport;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.util.Callback;

/**
 * Renderer for the import / export flag of a file: a check box bound to the row's flag, which can
 * only be changed while the table is editable.
 */
public class ImportExportRenderer<S extends ImportExportFile> implements Callback<TableColumn<S, Boolean>, TableCell<S, Boolean>> {

  @Override
  public TableCell<S, Boolean> call(TableColumn<S, Boolean> param) {
    final CheckBoxTableCell<S, Boolean> cell = new CheckBoxTableCell<>();
    cell.setAlignment(Pos.CENTER);
    return cell;
  }
}

package ch.schiller.fx.components.cellrenderer;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.RightAlignCellRenderer, written from its callers:
// shows the value right-aligned.
public class RightAlignCellRenderer<S> implements Callback<TableColumn<S, Object>, TableCell<S, Object>>
{
    @Override
    public TableCell<S, Object> call(TableColumn<S, Object> column)
    {
        return new TableCell<S, Object>()
        {
            @Override
            protected void updateItem(Object item, boolean empty)
            {
                super.updateItem(item, empty);
                setAlignment(javafx.geometry.Pos.CENTER_RIGHT);
                setText(empty || item == null ? null : String.valueOf(item));
            }
        };
    }
}

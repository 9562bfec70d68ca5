package ch.schiller.fx.components.cellrenderer;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.LockCellRenderer, written from its callers:
// shows a lock icon when the row holds a lock (any non-null, non-false value) and nothing otherwise.
public class LockCellRenderer<S> implements Callback<TableColumn<S, Object>, TableCell<S, Object>>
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
                setText(null);
                setAlignment(Pos.CENTER);
                final boolean locked = !empty && item != null && !Boolean.FALSE.equals(item);
                setGraphic(locked ? SchillerIconViewFactory.createGlyph(ESchillerIcon.LOCK) : null);
            }
        };
    }
}

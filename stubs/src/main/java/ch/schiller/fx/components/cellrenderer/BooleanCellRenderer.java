package ch.schiller.fx.components.cellrenderer;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.BooleanCellRenderer, written from its callers:
// shows a check mark for true and nothing for false.
public class BooleanCellRenderer<S> implements Callback<TableColumn<S, Boolean>, TableCell<S, Boolean>>
{
    @Override
    public TableCell<S, Boolean> call(TableColumn<S, Boolean> column)
    {
        return new TableCell<S, Boolean>()
        {
            @Override
            protected void updateItem(Boolean item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(null);
                setAlignment(Pos.CENTER);
                setGraphic(!empty && Boolean.TRUE.equals(item) ? SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK) : null);
            }
        };
    }
}

package ch.schiller.fx.components.cellrenderer;

import java.util.OptionalInt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.OptionalIntCellRenderer, written from its callers:
// shows an optional whole number right-aligned, or "-" when it is absent.
public class OptionalIntCellRenderer<S> implements Callback<TableColumn<S, OptionalInt>, TableCell<S, OptionalInt>>
{
    @Override
    public TableCell<S, OptionalInt> call(TableColumn<S, OptionalInt> column)
    {
        return new TableCell<S, OptionalInt>()
        {
            @Override
            protected void updateItem(OptionalInt item, boolean empty)
            {
                super.updateItem(item, empty);
                setAlignment(javafx.geometry.Pos.CENTER_RIGHT);
                setText(empty || item == null ? null : item.isPresent() ? String.valueOf(item.getAsInt()) : "-");
            }
        };
    }
}

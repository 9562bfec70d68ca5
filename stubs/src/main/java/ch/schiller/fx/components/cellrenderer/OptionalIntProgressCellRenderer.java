package ch.schiller.fx.components.cellrenderer;

import java.util.OptionalInt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.OptionalIntProgressCellRenderer, written from its callers:
// like ProgressCellRenderer for an optional percentage; an absent value shows "-".
public class OptionalIntProgressCellRenderer<S> implements Callback<TableColumn<S, OptionalInt>, TableCell<S, OptionalInt>>
{
    private final String styleClass;

    public OptionalIntProgressCellRenderer(String styleClass)
    {
        this.styleClass = styleClass;
    }

    @Override
    public TableCell<S, OptionalInt> call(TableColumn<S, OptionalInt> column)
    {
        return new TableCell<S, OptionalInt>()
        {
            @Override
            protected void updateItem(OptionalInt item, boolean empty)
            {
                super.updateItem(item, empty);
                ProgressCellRenderer.show(this, empty || item == null || !item.isPresent() ? null : item.getAsInt(), styleClass);
                if (!empty && item != null && !item.isPresent())
                {
                    setText("-");
                }
            }
        };
    }
}

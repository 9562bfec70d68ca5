package ch.schiller.fx.components.cellrenderer;

import java.util.OptionalInt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.OptionalIntProgressCellRenderer, written from its callers:
// like ProgressCellRenderer for an optional percentage (OptionalInt or Optional); an absent value shows "-".
public class OptionalIntProgressCellRenderer<S> implements Callback<TableColumn<S, Object>, TableCell<S, Object>>
{
    private final String styleClass;

    public OptionalIntProgressCellRenderer(String styleClass)
    {
        this.styleClass = styleClass;
    }

    @Override
    public TableCell<S, Object> call(TableColumn<S, Object> column)
    {
        return new TableCell<S, Object>()
        {
            @Override
            protected void updateItem(Object value, boolean empty)
            {
                super.updateItem(value, empty);
                OptionalInt item = OptionalIntCellRenderer.toOptionalInt(value);
                ProgressCellRenderer.show(this, empty || item == null || !item.isPresent() ? null : item.getAsInt(), styleClass);
                if (!empty && item != null && !item.isPresent())
                {
                    setText("-");
                }
            }
        };
    }
}

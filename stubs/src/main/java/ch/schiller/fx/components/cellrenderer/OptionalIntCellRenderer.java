package ch.schiller.fx.components.cellrenderer;

import java.util.Optional;
import java.util.OptionalInt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.OptionalIntCellRenderer, written from its callers:
// shows an optional whole number (OptionalInt or Optional) right-aligned, or "-" when it is absent.
public class OptionalIntCellRenderer<S> implements Callback<TableColumn<S, Object>, TableCell<S, Object>>
{
    @Override
    public TableCell<S, Object> call(TableColumn<S, Object> column)
    {
        return new TableCell<S, Object>()
        {
            @Override
            protected void updateItem(Object value, boolean empty)
            {
                super.updateItem(value, empty);
                OptionalInt item = toOptionalInt(value);
                setAlignment(javafx.geometry.Pos.CENTER_RIGHT);
                setText(empty || item == null ? null : item.isPresent() ? String.valueOf(item.getAsInt()) : "-");
            }
        };
    }

    static OptionalInt toOptionalInt(Object value)
    {
        if (value instanceof Optional)
        {
            return ((Optional<?>) value).map(v -> OptionalInt.of(((Number) v).intValue())).orElse(OptionalInt.empty());
        }
        return (OptionalInt) value;
    }
}

package ch.schiller.fx.components.cellrenderer;

import ch.schiller.fx.components.converter.DurationConverter;

import java.time.Duration;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.DurationCellRenderer, written from its callers:
// shows a duration as H:mm:ss or m:ss; a number is a duration in milliseconds.
public class DurationCellRenderer<S> implements Callback<TableColumn<S, Object>, TableCell<S, Object>>
{
    private final DurationConverter converter = new DurationConverter();

    @Override
    public TableCell<S, Object> call(TableColumn<S, Object> column)
    {
        return new TableCell<S, Object>()
        {
            @Override
            protected void updateItem(Object item, boolean empty)
            {
                super.updateItem(item, empty);
                Duration duration = item instanceof Number ? Duration.ofMillis(((Number) item).longValue()) : (Duration) item;
                setText(empty || item == null ? null : converter.toString(duration));
            }
        };
    }
}

package ch.schiller.fx.components.cellrenderer;

import ch.schiller.fx.components.converter.DurationConverter;

import java.time.Duration;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.DurationCellRenderer, written from its callers:
// shows a duration as H:mm:ss or m:ss.
public class DurationCellRenderer<S> implements Callback<TableColumn<S, Duration>, TableCell<S, Duration>>
{
    private final DurationConverter converter = new DurationConverter();

    @Override
    public TableCell<S, Duration> call(TableColumn<S, Duration> column)
    {
        return new TableCell<S, Duration>()
        {
            @Override
            protected void updateItem(Duration item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : converter.toString(item));
            }
        };
    }
}

package ch.schiller.fx.components.cellrenderer;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.LocalTimeCellRenderer, written from its callers:
// shows a time with the formatter of its formatter property; the cells follow changes of the formatter.
public class LocalTimeCellRenderer<S> implements Callback<TableColumn<S, LocalTime>, TableCell<S, LocalTime>>
{
    private final ObjectProperty<DateTimeFormatter> formatter = new SimpleObjectProperty<>(this, "formatter", DateTimeFormatter.ISO_LOCAL_TIME);

    public ObjectProperty<DateTimeFormatter> formatterProperty()
    {
        return formatter;
    }

    @Override
    public TableCell<S, LocalTime> call(TableColumn<S, LocalTime> column)
    {
        return new TableCell<S, LocalTime>()
        {
            // Held by the cell, so the formatter does not keep discarded cells alive.
            private final InvalidationListener formatterListener = o -> update();

            {
                formatter.addListener(new WeakInvalidationListener(formatterListener));
            }

            private void update()
            {
                final DateTimeFormatter format = formatter.get();
                setText(isEmpty() || getItem() == null ? null : (format == null ? DateTimeFormatter.ISO_LOCAL_TIME : format).format(getItem()));
            }

            @Override
            protected void updateItem(LocalTime item, boolean empty)
            {
                super.updateItem(item, empty);
                update();
            }
        };
    }
}

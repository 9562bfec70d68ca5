package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.converter.ZonedAsLocalTimeConverter;

import java.time.ZonedDateTime;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.ZonedTimeCellRenderer, written from its callers:
// shows the local time (with seconds) of a zoned date and time in the regional time format.
public class ZonedTimeCellRenderer<S> implements Callback<TableColumn<S, ZonedDateTime>, TableCell<S, ZonedDateTime>>
{
    private final ZonedAsLocalTimeConverter converter;

    public ZonedTimeCellRenderer(ObservableValue<ETimeFormat> timeFormat)
    {
        this.converter = new ZonedAsLocalTimeConverter(true, timeFormat);
    }

    @Override
    public TableCell<S, ZonedDateTime> call(TableColumn<S, ZonedDateTime> column)
    {
        return new TableCell<S, ZonedDateTime>()
        {
            @Override
            protected void updateItem(ZonedDateTime item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : converter.toString(item));
            }
        };
    }
}

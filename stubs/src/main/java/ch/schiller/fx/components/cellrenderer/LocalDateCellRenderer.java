package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.fx.components.converter.LocalDateTimeConverter;

import java.time.LocalDate;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.LocalDateCellRenderer, written from its callers:
// shows a date in the regional date format.
public class LocalDateCellRenderer<S> implements Callback<TableColumn<S, LocalDate>, TableCell<S, LocalDate>>
{
    private final ObservableValue<EDateFormat> dateFormat;

    public LocalDateCellRenderer(ObservableValue<EDateFormat> dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    @Override
    public TableCell<S, LocalDate> call(TableColumn<S, LocalDate> column)
    {
        return new TableCell<S, LocalDate>()
        {
            @Override
            protected void updateItem(LocalDate item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : LocalDateTimeConverter.dateFormatter(dateFormat.getValue()).format(item));
            }
        };
    }
}

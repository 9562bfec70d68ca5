package ch.schiller.fx.components.cellrenderer;

import ch.schiller.fx.components.converter.PeriodToAgeStringConverter;

import java.time.Period;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.AgeCellRenderer, written from its callers:
// shows an age in years (below one year in months or days).
public class AgeCellRenderer<S> implements Callback<TableColumn<S, Period>, TableCell<S, Period>>
{
    @Override
    public TableCell<S, Period> call(TableColumn<S, Period> column)
    {
        return new TableCell<S, Period>()
        {
            @Override
            protected void updateItem(Period item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : PeriodToAgeStringConverter.format(item));
            }
        };
    }
}

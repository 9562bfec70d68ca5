package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.fx.components.converter.HeightConverter;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.HeightCellRenderer, written from its callers:
// shows a height stored in cm in the regional height unit.
public class HeightCellRenderer<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>>
{
    private final HeightConverter converter;

    public HeightCellRenderer(ObservableValue<EHeight> unit)
    {
        this.converter = new HeightConverter(unit);
    }

    @Override
    public TableCell<S, Integer> call(TableColumn<S, Integer> column)
    {
        return new TableCell<S, Integer>()
        {
            @Override
            protected void updateItem(Integer item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : converter.toString(item));
            }
        };
    }
}

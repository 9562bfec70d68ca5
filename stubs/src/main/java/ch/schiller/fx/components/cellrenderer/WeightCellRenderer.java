package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.fx.components.converter.WeightConverter;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.WeightCellRenderer, written from its callers:
// shows a weight stored in kg in the regional weight unit.
public class WeightCellRenderer<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>>
{
    private final WeightConverter converter;

    public WeightCellRenderer(ObservableValue<EWeight> unit)
    {
        this.converter = new WeightConverter(unit);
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

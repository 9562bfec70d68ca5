package ch.schiller.fx.components.cellrenderer;

import java.util.Optional;
import java.util.OptionalInt;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.ProgressCellRenderer, written from its callers:
// shows a percentage (0 to 100), plain or optional, as a bar with the given style class and its value as text.
public class ProgressCellRenderer<S> implements Callback<TableColumn<S, Object>, TableCell<S, Object>>
{
    private final String styleClass;

    public ProgressCellRenderer(String styleClass)
    {
        this.styleClass = styleClass;
    }

    static void show(TableCell<?, ?> cell, Number percent, String styleClass)
    {
        if (percent == null)
        {
            cell.setText(null);
            cell.setGraphic(null);
            return;
        }
        final ProgressBar bar = new ProgressBar(Math.max(0, Math.min(1, percent.doubleValue() / 100)));
        bar.getStyleClass().add(styleClass);
        bar.setMaxWidth(Double.MAX_VALUE);
        cell.setText(Math.round(percent.doubleValue()) + " %");
        cell.setGraphic(bar);
        cell.setContentDisplay(ContentDisplay.LEFT);
    }

    @Override
    public TableCell<S, Object> call(TableColumn<S, Object> column)
    {
        return new TableCell<S, Object>()
        {
            @Override
            protected void updateItem(Object item, boolean empty)
            {
                super.updateItem(item, empty);
                Object value = item instanceof Optional || item instanceof OptionalInt ? OptionalIntCellRenderer.toOptionalInt(item) : item;
                value = value instanceof OptionalInt ? (((OptionalInt) value).isPresent() ? (Object) ((OptionalInt) value).getAsInt() : null) : value;
                show(this, empty ? null : (Number) value, styleClass);
            }
        };
    }
}

package ch.schiller.fx.components.cellrenderer;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.ProgressCellRenderer, written from its callers:
// shows a percentage (0 to 100) as a bar with the given style class and its value as text.
public class ProgressCellRenderer<S> implements Callback<TableColumn<S, Number>, TableCell<S, Number>>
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
    public TableCell<S, Number> call(TableColumn<S, Number> column)
    {
        return new TableCell<S, Number>()
        {
            @Override
            protected void updateItem(Number item, boolean empty)
            {
                super.updateItem(item, empty);
                show(this, empty ? null : item, styleClass);
            }
        };
    }
}

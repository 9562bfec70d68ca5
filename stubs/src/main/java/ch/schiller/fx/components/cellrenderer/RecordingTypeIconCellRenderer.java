package ch.schiller.fx.components.cellrenderer;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.RecordingTypeIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.RecordingTypeIconCellRenderer, written from its callers:
// shows the icon of a recording type.
public class RecordingTypeIconCellRenderer<S> implements Callback<TableColumn<S, Enum<?>>, TableCell<S, Enum<?>>>
{
    @Override
    public TableCell<S, Enum<?>> call(TableColumn<S, Enum<?>> column)
    {
        return new TableCell<S, Enum<?>>()
        {
            @Override
            protected void updateItem(Enum<?> item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(null);
                setAlignment(Pos.CENTER);
                final ESchillerIcon icon = empty ? null : RecordingTypeIcon.getIcon(item);
                setGraphic(icon == null ? null : SchillerIconViewFactory.createGlyph(icon));
            }
        };
    }
}

package ch.schiller.fx.components.cellrenderer;

import ch.schiller.commons.EnumTranslator;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.TranslatedEnumRenderer, written from its callers:
// shows an enum value translated.
public class TranslatedEnumRenderer<E extends Enum<?>, S> implements Callback<TableColumn<S, E>, TableCell<S, E>>
{
    @Override
    public TableCell<S, E> call(TableColumn<S, E> column)
    {
        return new TableCell<S, E>()
        {
            @Override
            protected void updateItem(E item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : EnumTranslator.translate(item));
            }
        };
    }
}

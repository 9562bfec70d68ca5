package ch.schiller.fx.components.wavewidget.colortheme;

import ch.schiller.commons.EnumTranslator;
import javafx.scene.control.ListCell;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.colortheme.ColorCell, written from its
// callers: a list cell showing a palette colour as a swatch with its name.
public class ColorCell extends ListCell<EColor>
{
    @Override
    protected void updateItem(EColor item, boolean empty)
    {
        super.updateItem(item, empty);
        if (empty || item == null)
        {
            setText(null);
            setGraphic(null);
        }
        else
        {
            Rectangle swatch = new Rectangle(12, 12, item.getColor());
            swatch.setStroke(Color.GRAY);
            setGraphic(swatch);
            setText(EnumTranslator.translate(item));
        }
    }
}

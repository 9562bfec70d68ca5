package ch.schiller.fx.components.icon;

import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;

// Stand-in for the missing library type ch.schiller.fx.components.icon.TextIcon, written from its callers:
// an icon with a short text drawn below it.
public class TextIcon extends Label
{
    public TextIcon(String text, ESchillerIcon icon)
    {
        this(text, icon, Pos.CENTER);
    }

    public TextIcon(String text, ESchillerIcon icon, Pos alignment)
    {
        super(text, SchillerIconViewFactory.createGlyph(icon));
        setContentDisplay(ContentDisplay.TOP);
        setAlignment(alignment);
        getStyleClass().add("text-icon");
    }
}

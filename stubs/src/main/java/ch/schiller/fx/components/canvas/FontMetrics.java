package ch.schiller.fx.components.canvas;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.FontMetrics, written from its callers:
// measures text in a given font with a JavaFX Text node.
public class FontMetrics
{
    private final Font font;

    public FontMetrics(Font font)
    {
        this.font = font;
    }

    public double computeStringWidth(String text)
    {
        Text node = new Text(text == null ? "" : text);
        node.setFont(font);
        return node.getLayoutBounds().getWidth();
    }

    public double getLineHeight()
    {
        Text node = new Text("Ag");
        node.setFont(font);
        return node.getLayoutBounds().getHeight();
    }
}

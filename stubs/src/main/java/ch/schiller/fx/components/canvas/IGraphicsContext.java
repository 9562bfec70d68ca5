package ch.schiller.fx.components.canvas;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.IGraphicsContext, written from its callers:
// the drawing surface a layer paints on, in canvas pixels.
public interface IGraphicsContext
{
    void setColor(Color color);

    void setLineWidth(double width);

    void setFont(Font font);

    void fillRect(int x, int y, int width, int height);

    void fillRect(double x, double y, double width, double height);

    void drawLine(double x1, double y1, double x2, double y2);

    void drawPolyline(double[] xs, double[] ys, int count);

    void drawText(String text, double x, double y);

    /** Restricts drawing to the rectangle until {@link #restore()}. */
    void clip(Rect2D rect);

    void restore();
}

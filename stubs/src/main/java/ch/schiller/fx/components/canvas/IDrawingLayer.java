package ch.schiller.fx.components.canvas;

import javafx.beans.property.BooleanProperty;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.IDrawingLayer, written from its callers:
// one layer of a layered canvas; it draws itself inside its bounds.
public interface IDrawingLayer
{
    void setBounds(Rect2D bounds);

    Rect2D getBounds();

    BooleanProperty visibleProperty();

    void draw(IGraphicsContext graphics);

    ILayeredCanvas getParent();

    void setParent(ILayeredCanvas parent);
}

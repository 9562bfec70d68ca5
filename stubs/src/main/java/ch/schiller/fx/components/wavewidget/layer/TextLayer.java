package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import javafx.beans.Observable;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.TextLayer, written from its
// callers: one line of text placed in the layer bounds by alignment and insets; the font size is in millimetres.
public class TextLayer extends AbstractAbsoluteDrawingLayer
{
    private final StringProperty text = new SimpleStringProperty();
    private final ObjectProperty<Color> color = new SimpleObjectProperty<>(Color.BLACK);
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);
    private final ObjectProperty<Insets> insets = new SimpleObjectProperty<>(Insets.EMPTY);
    private final ObjectProperty<EHorizontalAlign> horizontalAlign = new SimpleObjectProperty<>(EHorizontalAlign.LEFT);
    private final ObjectProperty<EVerticalAlign> verticalAlign = new SimpleObjectProperty<>(EVerticalAlign.TOP);
    private final ReadOnlyObjectWrapper<Bounds> textBounds = new ReadOnlyObjectWrapper<>(new BoundingBox(0, 0, 0, 0));

    public TextLayer()
    {
        this(null);
    }

    public TextLayer(String text)
    {
        this.text.set(text);
        for (Observable o : new Observable[] { this.text, color, fontSize, insets, horizontalAlign, verticalAlign })
        {
            o.addListener(e -> {
                updateTextBounds();
                repaintAll();
            });
        }
    }

    public StringProperty textProperty()
    {
        return text;
    }

    public String getText()
    {
        return text.get();
    }

    public void setText(String value)
    {
        text.set(value);
    }

    public ObjectProperty<Color> colorProperty()
    {
        return color;
    }

    public void setColor(Color value)
    {
        color.set(value);
    }

    public DoubleProperty fontSizeProperty()
    {
        return fontSize;
    }

    public ObjectProperty<Insets> insetsProperty()
    {
        return insets;
    }

    public Insets getInsets()
    {
        return insets.get();
    }

    public void setInsets(Insets value)
    {
        insets.set(value);
    }

    public void setHorizontalAlign(EHorizontalAlign value)
    {
        horizontalAlign.set(value);
    }

    public void setVerticalAlign(EVerticalAlign value)
    {
        verticalAlign.set(value);
    }

    public ReadOnlyObjectProperty<Bounds> textBoundsProperty()
    {
        return textBounds.getReadOnlyProperty();
    }

    @Override
    public void setBounds(Rect2D bounds)
    {
        super.setBounds(bounds);
        updateTextBounds();
    }

    protected Font getFont()
    {
        return Font.font(Math.max(1, mmToPixelY(fontSize.get())));
    }

    private void updateTextBounds()
    {
        String s = text.get();
        if (s == null || s.isEmpty())
        {
            setTextBounds(new BoundingBox(0, 0, 0, 0));
            return;
        }
        Font font = getFont();
        FontMetrics metrics = new FontMetrics(font);
        double w = metrics.computeStringWidth(s);
        double h = font.getSize();
        Rect2D b = getBounds();
        Insets in = insets.get() == null ? Insets.EMPTY : insets.get();
        double x;
        switch (horizontalAlign.get() == null ? EHorizontalAlign.LEFT : horizontalAlign.get())
        {
            case RIGHT:
                x = b.getMaxX() - in.getRight() - w;
                break;
            case CENTER:
                x = b.getMinX() + (b.getWidth() - w) / 2;
                break;
            default:
                x = b.getMinX() + in.getLeft();
        }
        double y;
        switch (verticalAlign.get() == null ? EVerticalAlign.TOP : verticalAlign.get())
        {
            case BOTTOM:
                y = b.getMaxY() - in.getBottom() - h;
                break;
            case CENTER:
                y = b.getMinY() + (b.getHeight() - h) / 2;
                break;
            default:
                y = b.getMinY() + in.getTop();
        }
        setTextBounds(new BoundingBox(x, y, w, h));
    }

    private void setTextBounds(Bounds value)
    {
        if (!value.equals(textBounds.get()))
        {
            textBounds.set(value);
        }
    }

    @Override
    protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
    {
        String s = text.get();
        if (s == null || s.isEmpty())
        {
            return;
        }
        updateTextBounds();
        Bounds tb = textBounds.get();
        graphics.setFont(getFont());
        graphics.setColor(color.get() == null ? Color.BLACK : color.get());
        graphics.drawText(s, tb.getMinX(), tb.getMinY() + tb.getHeight() * 0.8);
    }
}

package ch.schiller.fx.components.canvas;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.Rect2D, written from its callers:
// an immutable rectangle in canvas pixels.
public final class Rect2D
{
    public static final Rect2D EMPTY = new Rect2D(0, 0, 0, 0);

    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public Rect2D(double x, double y, double width, double height)
    {
        this.x = x;
        this.y = y;
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
    }

    public double getMinX()
    {
        return x;
    }

    public double getMinY()
    {
        return y;
    }

    public double getMaxX()
    {
        return x + width;
    }

    public double getMaxY()
    {
        return y + height;
    }

    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    public boolean contains(double px, double py)
    {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Rect2D))
        {
            return false;
        }
        Rect2D r = (Rect2D) o;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(x, y, width, height);
    }

    @Override
    public String toString()
    {
        return "Rect2D[" + x + ", " + y + ", " + width + ", " + height + "]";
    }
}

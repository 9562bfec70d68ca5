package ch.schiller.commons.wave;

// Replacement for the missing library type ch.schiller.commons.wave.ELineWidth, written from its callers: the width of
// drawn ECG curves in pixels.
public enum ELineWidth
{
    Thin(0.5),
    Normal(1.0),
    Thick(1.5),
    Thicker(2.0);

    private final double width;

    ELineWidth(final double width)
    {
        this.width = width;
    }

    public double getWidth()
    {
        return width;
    }
}

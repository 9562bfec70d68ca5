package ch.schiller.reporting;

// Replacement for the missing library type ch.schiller.reporting.ECurveQuality, written from its callers.
// Resolution of curves drawn in reports, in dots per inch.
public enum ECurveQuality
{
    Low(150),
    Medium(300),
    High(600);

    private final int dpi;

    ECurveQuality(int dpi)
    {
        this.dpi = dpi;
    }

    public int getDpi()
    {
        return dpi;
    }
}

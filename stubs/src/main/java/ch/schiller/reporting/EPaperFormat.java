package ch.schiller.reporting;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

// Replacement for the missing library type ch.schiller.reporting.EPaperFormat, written from its callers.
// Paper sizes of reports.
public enum EPaperFormat
{
    A4(PDRectangle.A4),
    LETTER(PDRectangle.LETTER);

    private final PDRectangle size;

    EPaperFormat(PDRectangle size)
    {
        this.size = size;
    }

    public PDRectangle getSize()
    {
        return size;
    }
}

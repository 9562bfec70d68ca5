package ch.schiller.recording.gdt;

// Replacement for the missing library type ch.schiller.recording.gdt.GDTPdfObject, written from its callers: the PDF
// mode and the file name (pattern) of the PDF attached to a GDT result.
public class GDTPdfObject
{
    private final EGDTPdfMode pdfMode;
    private final String fileName;

    public GDTPdfObject(EGDTPdfMode pdfMode, String fileName)
    {
        this.pdfMode = pdfMode;
        this.fileName = fileName;
    }

    public EGDTPdfMode getPdfMode()
    {
        return pdfMode;
    }

    public String getFileName()
    {
        return fileName;
    }
}

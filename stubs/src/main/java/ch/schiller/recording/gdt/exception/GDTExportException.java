package ch.schiller.recording.gdt.exception;

import ch.schiller.recording.gdt.export.EGDTExportError;

// Replacement for the missing library type ch.schiller.recording.gdt.exception.GDTExportException, written from its
// callers: a GDT file that cannot be written.
public class GDTExportException extends GDTException
{
    private static final long serialVersionUID = 1L;

    private final EGDTExportError error;

    public GDTExportException(EGDTExportError error)
    {
        super(error.getLogMessage());
        this.error = error;
    }

    public GDTExportException(EGDTExportError error, Throwable cause)
    {
        super(error.getLogMessage(), cause);
        this.error = error;
    }

    public EGDTExportError getError()
    {
        return error;
    }
}

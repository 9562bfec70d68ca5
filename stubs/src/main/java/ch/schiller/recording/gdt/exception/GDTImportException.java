package ch.schiller.recording.gdt.exception;

import ch.schiller.recording.gdt.importer.EGDTImportError;

// Replacement for the missing library type ch.schiller.recording.gdt.exception.GDTImportException, written from its
// callers: a GDT message that cannot be imported; the message is the error's text filled with the arguments.
public class GDTImportException extends GDTException
{
    private static final long serialVersionUID = 1L;

    private final EGDTImportError error;

    public GDTImportException(EGDTImportError error, Object... arguments)
    {
        super(String.format(error.getLogMessage(), arguments));
        this.error = error;
    }

    public EGDTImportError getError()
    {
        return error;
    }
}

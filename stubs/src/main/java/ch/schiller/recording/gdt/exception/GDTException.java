package ch.schiller.recording.gdt.exception;

// Replacement for the missing library type ch.schiller.recording.gdt.exception.GDTException, written from its callers:
// a failure reading, processing or writing GDT files.
public class GDTException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public GDTException(String message)
    {
        super(message);
    }

    public GDTException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

package ch.schiller.recording.sema2.exception;

// Replacement for the missing library type ch.schiller.recording.sema2.exception.Sema2Exception, written from its
// callers: a failure reading, importing or writing Sema2 files.
public class Sema2Exception extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public Sema2Exception(String message)
    {
        super(message);
    }

    public Sema2Exception(String message, Throwable cause)
    {
        super(message, cause);
    }
}

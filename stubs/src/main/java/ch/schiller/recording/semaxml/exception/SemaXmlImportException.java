package ch.schiller.recording.semaxml.exception;

// Replacement for the missing library type ch.schiller.recording.semaxml.exception.SemaXmlImportException, written from
// its callers: a SEMA XML message that cannot be imported; the message is the error's text filled with the arguments.
public class SemaXmlImportException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final ESemaXmlImportError error;

    public SemaXmlImportException(ESemaXmlImportError error, Object... arguments)
    {
        super(String.format(error.getMessage(), arguments));
        this.error = error;
    }

    public SemaXmlImportException(ESemaXmlImportError error, Throwable cause)
    {
        super(error.getMessage(), cause);
        this.error = error;
    }

    public ESemaXmlImportError getError()
    {
        return error;
    }
}

package ch.schiller.persistence.spi.exceptions;

// Stand-in for the missing library type ch.schiller.persistence.spi.exceptions.PersistenceException, written from its callers:
// a failure of a persistence service.
public class PersistenceException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public PersistenceException(final String message)
    {
        super(message);
    }

    public PersistenceException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}

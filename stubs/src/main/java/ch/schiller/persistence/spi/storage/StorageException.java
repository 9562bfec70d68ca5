package ch.schiller.persistence.spi.storage;

import java.io.IOException;

// Stand-in for the missing library type ch.schiller.persistence.spi.storage.StorageException, written from its callers:
// a recording file could not be read from or written to the storage.
public class StorageException extends IOException
{
    private static final long serialVersionUID = 1L;

    public StorageException(final String message)
    {
        super(message);
    }

    public StorageException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}

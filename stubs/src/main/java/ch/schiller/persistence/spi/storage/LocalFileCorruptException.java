package ch.schiller.persistence.spi.storage;

// Stand-in for the missing library type ch.schiller.persistence.spi.storage.LocalFileCorruptException, written from its callers:
// the local copy of a recording file does not match its stored size or checksum.
public class LocalFileCorruptException extends StorageException
{
    private static final long serialVersionUID = 1L;

    public LocalFileCorruptException(final String message)
    {
        super(message);
    }
}

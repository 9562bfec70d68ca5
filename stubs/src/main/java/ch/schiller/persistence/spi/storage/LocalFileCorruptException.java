package ch.schiller.persistence.spi.storage;

// Stand-in for the missing library type ch.schiller.persistence.spi.storage.LocalFileCorruptException, written from its callers.
public class LocalFileCorruptException {
}

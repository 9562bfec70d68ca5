package ch.schiller.persistence.spi.storage;

// Stand-in for the missing library type ch.schiller.persistence.spi.storage.IStorageManager, written from its callers.
public interface IStorageManager {
}

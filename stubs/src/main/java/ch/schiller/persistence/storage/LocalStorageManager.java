package ch.schiller.persistence.storage;

// Stand-in for the missing library type ch.schiller.persistence.storage.LocalStorageManager, written from its callers.
public class LocalStorageManager {
}

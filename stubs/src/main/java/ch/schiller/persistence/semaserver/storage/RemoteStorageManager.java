package ch.schiller.persistence.semaserver.storage;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.storage.RemoteStorageManager, written from its callers.
public class RemoteStorageManager {
}

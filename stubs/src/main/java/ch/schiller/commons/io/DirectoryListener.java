package ch.schiller.commons.io;

// Stand-in for the missing library type ch.schiller.commons.io.DirectoryListener, written from its callers.
public interface DirectoryListener {
}

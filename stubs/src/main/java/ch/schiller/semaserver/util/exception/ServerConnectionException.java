package ch.schiller.semaserver.util.exception;

// Stand-in for the missing library type ch.schiller.semaserver.util.exception.ServerConnectionException, written from its callers.
public class ServerConnectionException {
}

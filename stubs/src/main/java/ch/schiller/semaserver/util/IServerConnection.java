package ch.schiller.semaserver.util;

// Stand-in for the missing library type ch.schiller.semaserver.util.IServerConnection, written from its callers.
public interface IServerConnection {
}

package ch.schiller.semaserver.util.impl;

// Stand-in for the missing library type ch.schiller.semaserver.util.impl.ServerConnection, written from its callers.
public class ServerConnection {
}

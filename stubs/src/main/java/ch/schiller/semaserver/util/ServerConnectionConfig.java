package ch.schiller.semaserver.util;

// Stand-in for the missing library type ch.schiller.semaserver.util.ServerConnectionConfig, written from its callers.
public class ServerConnectionConfig {
}

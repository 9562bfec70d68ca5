package ch.schiller.semaserver.util;

// Stand-in for the missing library type ch.schiller.semaserver.util.ServerConnectionUtil, written from its callers.
public class ServerConnectionUtil {
}

package ch.schiller.semaserver.util;

// Stand-in for the missing library type ch.schiller.semaserver.util.EDataMediaType, written from its callers.
public enum EDataMediaType {
}

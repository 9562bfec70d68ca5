package ch.schiller.security.simple.data;

// Stand-in for the missing library type ch.schiller.security.simple.data.EAuthenticationMode, written from its callers.
public enum EAuthenticationMode {
}
